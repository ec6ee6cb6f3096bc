/* Stand-in for the platform's results of the validators of an operation: one ValidateResult each that raised errors. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /** The pks of the objects that got an error. */
    public HashSet<Object> getErrorPkIds() {
        HashSet<Object> pks = new HashSet<>();
        validateErrors.forEach(r -> r.getAllErrorInfo().forEach(e -> pks.add(e.getPkValue())));
        return pks;
    }
}
