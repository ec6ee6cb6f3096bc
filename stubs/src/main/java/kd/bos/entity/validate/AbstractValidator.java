/*
 * Stand-in for the platform's validator of an operation: the operation framework hands it the
 * objects of the operation (dataEntities), calls validate(), and reads the errors it added from its
 * ValidateResult.
 */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    /** What the operation framework sets before validate(). */
    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.addErrorInfo(new OperateErrorInfo(dataEntity.getBillPkId(), message));
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }
}
