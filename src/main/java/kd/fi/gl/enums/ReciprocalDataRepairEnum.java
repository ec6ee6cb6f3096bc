/*
 * Lists the reciprocal data check-and-repair modes. Each constant has a numeric string code, a
 * localized description and the simple class name of its unit. Callers resolve a mode from a code
 * with getDataRepairEnumByCode, then call getRepairObj, which builds a new
 * IDataCheckAndRepairService for that mode through an explicit switch. The descriptions come from
 * the static methods below, each called once while its constant is initialized.
 */
package kd.fi.gl.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.reciprocal.datarepair.service.IDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.service.impl.AcccurrentDuplicateUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.AccountErrorUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.AcctStatusErrorUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.AmountErrorUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.AssgrpErrorUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.BeforeInitPeriodUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.NoAcccurrentUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.NoReciprocalLogUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.NoVchEntryCheckAndRepairUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.ReciAccountTableVersionUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.ReciprocalLogErrorUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.ReciprocalLogNoAcccurrentUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.ReciprocalTransUnit;
import kd.fi.gl.reciprocal.datarepair.service.impl.WriteOffAmountErrorUnit;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description: 往来数据修复模式Enum
 */
@SdkDeprecated
public enum ReciprocalDataRepairEnum {

    /**
     * 无凭证分录
     */
    NOVCHENTRY("0", getNoVchEntryCheckAndRepairUnitDesc(), "NoVchEntryCheckAndRepairUnit"),

    /**
     * 科目有误
     */
    ACCOUNTERROR("1", getAccountErrorUnitDesc(), "AccountErrorUnit"),

    /**
     * 维度有误
     */
    ASSGRPERROR("2", getAssgrpErrorUnitDesc(), "AssgrpErrorUnit"),

    /**
     * 金额有误
     */
    AMOUNTERROR("3", getAmountErrorUnitDesc(), "AmountErrorUnit"),

    /**
     * 往来账记录未生成
     */
    NOACCCURRENT("4", getNoAcccurrentUnitDesc(), "NoAcccurrentUnit"),

    /**
     * 初始化期间前数据
     */
    BEFOREINITPERIOD("5", getBeforeInitPeriodUnitDesc(), "BeforeInitPeriodUnit"),

    /**
     * 状态有误
     */
    ACCTSTATUSERRORUNIT("6", getAcctStatusErrorUnitDesc(), "AcctStatusErrorUnit"),

    /**
     * 无对应核销日志
     */
    NORECIPROCALLOGUNIT("7", getNoReciprocalLogUnitDesc(), "NoReciprocalLogUnit"),

    /**
     * 核销金额有误
     */
    WRITEOFFAMOUNTERRORUNIT("8", getWriteOffAmountErrorUnitDesc(), "WriteOffAmountErrorUnit"),

    /**
     * 核销日志对应往来账有误
     */
    RECIPROCALLOGERRORUNIT("9", getReciprocalLogErrorUnitDesc(), "ReciprocalLogErrorUnit"),

    /**
     * 核销日志中无往来账记录
     */
    RECIPROCALLOGNOACCCURRENTUNIT("10", getReciprocalLogNoAcccurrentUnitDesc(), "ReciprocalLogNoAcccurrentUnit"),

    /**
     * 往来账记录重复
     */
    ACCCURRENTDUPLICATEUNIT("11", getAcccurrentDuplicateUnitDesc(), "AcccurrentDuplicateUnit"),
    /**
     * 科目表版本化记账日期补充
     */
    RECIACCOUNTTABLEVERSIONUNIT("12", getReciAccountTableVersionUnitDesc(), "ReciAccountTableVersionUnit"),

    /**
     * 科目表版本化往来余额结转
     */
    RECIPROCALTRANSUNIT("13", getReciprocalTransUnitDesc(), "ReciprocalTransUnit");


    /**
     * Codes run from "0" to "13", and each is unique, which getDataRepairEnumByCode relies on to
     * return one mode.
     */
    private String code;
    /**
     * Filled once during enum initialization, so getDesc keeps returning the text loaded then.
     * Calling the static description method again loads it anew.
     */
    private String desc;
    /**
     * The simple name of the unit class that getRepairObj creates. getRepairObj itself never reads
     * this field, so a new mode needs both this name and a matching switch case.
     */
    private String className;

    ReciprocalDataRepairEnum(String code, String desc, String className) {
        this.code = code;
        this.desc = desc;
        this.className = className;
    }

    /**
     * Codes are strings, so a lexical sort places "10" to "13" before "2".
     */
    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Obtain Enum By Code
     *
     * @param code repair mode code
     * @return Enum
     */
    public static ReciprocalDataRepairEnum getDataRepairEnumByCode(String code) {
        // Example: "3" returns AMOUNTERROR. A null or unknown code matches no constant and returns
        // null, which callers must check before calling getRepairObj.
        for (ReciprocalDataRepairEnum repairEnum : values()) {
            if (repairEnum.getCode().equals(code)) {
                return repairEnum;
            }
        }
        return null;
    }

    /**
     * 创建当前修复模式对应的检查修复单元
     *
     * @return 检查修复单元
     */
    public IDataCheckAndRepairService getRepairObj() {
        IDataCheckAndRepairService unit;
        // Every call creates a new unit, so units never share instance state between calls or
        // callers.
        switch (this) {
            case NOVCHENTRY:
                unit = new NoVchEntryCheckAndRepairUnit();
                break;
            case ACCOUNTERROR:
                unit = new AccountErrorUnit();
                break;
            case ASSGRPERROR:
                unit = new AssgrpErrorUnit();
                break;
            case AMOUNTERROR:
                unit = new AmountErrorUnit();
                break;
            // The case order differs from declaration order (BEFOREINITPERIOD before
            // NOACCCURRENT), but each case is matched by constant, so the order has no effect.
            case BEFOREINITPERIOD:
                unit = new BeforeInitPeriodUnit();
                break;
            case NOACCCURRENT:
                unit = new NoAcccurrentUnit();
                break;
            case ACCTSTATUSERRORUNIT:
                unit = new AcctStatusErrorUnit();
                break;
            case NORECIPROCALLOGUNIT:
                unit = new NoReciprocalLogUnit();
                break;
            case WRITEOFFAMOUNTERRORUNIT:
                unit = new WriteOffAmountErrorUnit();
                break;
            case RECIPROCALLOGERRORUNIT:
                unit = new ReciprocalLogErrorUnit();
                break;
            case RECIPROCALLOGNOACCCURRENTUNIT:
                unit = new ReciprocalLogNoAcccurrentUnit();
                break;
            case ACCCURRENTDUPLICATEUNIT:
                unit = new AcccurrentDuplicateUnit();
                break;
            case RECIACCOUNTTABLEVERSIONUNIT:
                unit = new ReciAccountTableVersionUnit();
                break;
            case RECIPROCALTRANSUNIT:
                unit = new ReciprocalTransUnit();
                break;
            // Every declared constant has a case, so this branch returns null only for a constant
            // added without a matching case.
            default:
                unit = null;
                break;
        }
        return unit;
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getNoVchEntryCheckAndRepairUnitDesc() {
        // Used in the constant declarations above, and also callable on its own. The resource key
        // suffix _0 matches NOVCHENTRY's code "0", and every description method follows this
        // pattern.
        return ResManager.loadKDString("无凭证分录", "ReciprocalDataRepairEnum_0", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getAccountErrorUnitDesc() {
        return ResManager.loadKDString("科目有误", "ReciprocalDataRepairEnum_1", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getAssgrpErrorUnitDesc() {
        return ResManager.loadKDString("维度有误", "ReciprocalDataRepairEnum_2", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getAmountErrorUnitDesc() {
        return ResManager.loadKDString("金额有误", "ReciprocalDataRepairEnum_3", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getNoAcccurrentUnitDesc() {
        // Key suffix _4 matches NOACCCURRENT's code "4", even though this constant is declared
        // before BEFOREINITPERIOD's case in getRepairObj.
        return ResManager.loadKDString("往来账记录未生成。", "ReciprocalDataRepairEnum_4", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getBeforeInitPeriodUnitDesc() {
        return ResManager.loadKDString("初始化期间前数据", "ReciprocalDataRepairEnum_5", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getAcctStatusErrorUnitDesc() {
        return ResManager.loadKDString("状态有误", "ReciprocalDataRepairEnum_6", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getNoReciprocalLogUnitDesc() {
        // Key suffix _7 pairs with NORECIPROCALLOGUNIT's code "7". Its default text ends with a
        // full stop, and so do several others, which matters if descriptions are joined or
        // compared.
        return ResManager.loadKDString("无对应核销日志。", "ReciprocalDataRepairEnum_7", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getWriteOffAmountErrorUnitDesc() {
        return ResManager.loadKDString("核销金额有误", "ReciprocalDataRepairEnum_8", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getReciprocalLogErrorUnitDesc() {
        return ResManager.loadKDString("核销日志对应往来账有误。", "ReciprocalDataRepairEnum_9", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getReciprocalLogNoAcccurrentUnitDesc() {
        return ResManager.loadKDString("核销日志中无往来账记录。", "ReciprocalDataRepairEnum_10", "fi-gl-common");
    }

    /**
     * 返回修复模式描述
     *
     * @return 描述
     */
    public static String getAcccurrentDuplicateUnitDesc() {
        // Key suffix _11 pairs with ACCCURRENTDUPLICATEUNIT's code "11".
        return ResManager.loadKDString("往来账记录重复。", "ReciprocalDataRepairEnum_11", "fi-gl-common");
    }

    /**
     * 科目表版本化记账日期补充
     *
     * @return 描述
     */
    public static String getReciAccountTableVersionUnitDesc() {
        // Key suffix _12 pairs with RECIACCOUNTTABLEVERSIONUNIT's code "12". This text is also
        // loaded when that constant is created.
        return ResManager.loadKDString("科目表版本化记账日期补充", "ReciprocalDataRepairEnum_12", "fi-gl-common");
    }

    /**
     * 科目表版本化往来余额结转
     *
     * @return 描述
     */
    public static String getReciprocalTransUnitDesc() {
        // Key suffix _13 pairs with RECIPROCALTRANSUNIT's code "13", the last code. A new mode
        // would take code "14" and key suffix _14 to keep the pattern.
        return ResManager.loadKDString("科目表版本化往来余额结转", "ReciprocalDataRepairEnum_13", "fi-gl-common");
    }
}
