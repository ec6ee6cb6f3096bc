/*
 * Declares the general ledger's report and query settings as constants, each a
 * MutableConfigurationItem with a key, a default and a description. Nothing is cached here: each
 * getter call looks the key up again, first in ConfigHint and then in the GL bill parameters. A
 * changed setting therefore takes effect on the next read. The only method, getBalEntity, turns
 * one of these flags into the name of the balance entity to query.
 */
package kd.fi.gl.configuration;

public class ReportConfiguration {
    /**
     * 是否使用新版本余额表查询
     */
    public static final ConfigurationItem<Boolean> ACCBAL_ENABLE_NEW_VERSION =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.newVersion",
                    false,
                    "enable new query version.");

    /**
     * 余额表是否展示全部[核算维度]、[数量]
     */
    public static final ConfigurationItem<Boolean> ACCBAL_SHOW_ALL_ASS_AND_QTY =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.showAllAssAndQty",
                    false,
                    "show All Assist And Qty.");

    /**
     * 是否使用新版本序时账查询
     */
    public static final ConfigurationItem<Boolean> SUBSIDIARY_ENABLE_NEW_VERSION =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.newVersion",
                    false,
                    "enable new query version.");

    /**
     * 开启余额表科目树展示
     */
    public static final ConfigurationItem<Boolean> ENABLE_ACC_BAL_TREE =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.enabletreeview",
                    true,
                    "enable account balance report tree view.");

    /**
     * Drives getBalEntity below; it is off by default, so the balance entity is gl_acctbalance
     * unless this is enabled.
     */
    public static final ConfigurationItem<Boolean> ENABLE_ACC_BAL_QUERY =
            new MutableConfigurationItem<>(
                    "fi.gl.balance.enableacctbalquery",
                    false,
                    "enable acccount-balance query");


    /**
     * Integer item, so read it with getInt, because the other getters cast the default to another
     * type and fail. Defaults to 5000.
     */
    public static final ConfigurationItem<Integer> SL_OP_VCH_ENTRY_MAX_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subledger.opVchEntryMaxSize",
                    5000,
                    "max size op voucher entry max size.");

    /**
     * 是否启用明细账单据层面的权限
     */
    public static final ConfigurationItem<Boolean> SL_ENABLE_NEW_LEVEL_CONTROL =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subledger.enableNewLevelControl",
                    true,
                    "query left group on fuzzy");

    /**
     * 序时簿左树是否精确查询
     */
    public static final ConfigurationItem<Boolean> SUBSIDIARY_LEFT_ACCURATE_QUERY =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.leftaccuratequery",
                    false,
                    "query left group on fuzzy");

    /**
     * Defaults to 100000 when neither ConfigHint nor the bill parameter supplies a value.
     */
    public static final ConfigurationItem<Integer> SUBSIDIARY_LEFT_GROUP_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.groupsizelimit",
                    100000,
                    "left group limit to display.");

    /**
     * Defaults to 1 row per batch until overridden through ConfigHint or the bill parameter.
     */
    public static final ConfigurationItem<Integer> SUBSIDIARY_ROW_SIZE_PER_BATCH =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.rowSizePerBatch",
                    1,
                    "row size per batch.");

    /**
     * Integer threshold, 10000 by default; like every item here, it is looked up again on each
     * read.
     */
    public static final ConfigurationItem<Integer> SUBSIDIARY_BATCH_THRESHOLD =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.batchThreshold",
                    10000,
                    "batch threshold of query.");

    /**
     * Per-group output cap, 100000 by default, which is a tenth of the export and print defaults
     * below.
     */
    public static final ConfigurationItem<Integer> SUBSIDIARY_DISPLAY_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.displayLimit",
                    100000,
                    "leaf data output limit of single group on query.");

    /**
     * Its description covers the summary of all groups on export, and its default is ten times the
     * per-group display limit.
     */
    public static final ConfigurationItem<Integer> SUBSIDIARY_EXPORT_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.exportLimit",
                    1000000,
                    "leaf data output limit of all group summary on export all.");

    /**
     * Shares the 1000000 default of the export limit.
     */
    public static final ConfigurationItem<Integer> SUBSIDIARY_PRINT_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.subsidiary.printLimit",
                    1000000,
                    "batch threshold of query.");

    /**
     * Caps the rows that one query outputs; 100000 unless overridden.
     */
    public static final ConfigurationItem<Integer> ACCBAL_DISPLAY_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.displayLimit",
                    100000,
                    "output row limit on a query.");

    /**
     * Read with getInt; its default of 100000 equals the display and pl group limits beside it.
     */
    public static final ConfigurationItem<Integer> ACCBAL_BATCHES_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.batchesLimit",
                    100000,
                    "batch size limit on a query.");

    /**
     * Limits the pl group size within one batch query; the default is 100000.
     */
    public static final ConfigurationItem<Integer> ACCBAL_PL_GROUP_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.plGroupLimit",
                    100000,
                    "pl group size limit on a batch query.");

    /**
     * String item read with getString; its default is the empty string.
     */
    public static final ConfigurationItem<String> ACCBAL_TRACE_ACTION =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.traceaction",
                    "",
                    "traced actions on query.");

    /**
     * String item read with getString, empty unless set through ConfigHint or the bill parameter.
     */
    public static final ConfigurationItem<String> ACCBAL_DISABLE_BATCH_STRATEGY =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.disabledStrategy",
                    "",
                    "traced actions on query.");
    /**
     * 允许单个导出文件最大数据量
     */
    public static final ConfigurationItem<Integer> EXPORT_FILE_LIMIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.export.filelimit",
                    1000000,
                    "row max count on single export file.");

    /**
     * Boolean switch for the glassisttotal query, off unless set.
     */
    public static final ConfigurationItem<Boolean> ENABLE_ASSITTOTAL_NEWQUERY =
            new MutableConfigurationItem<>(
                    "fi.gl.report.gl_assisttotal.enableNewQuery",
                    false,
                    "new query for glassisttotal ");

    /**
     * A second gl_assisttotal switch, also off by default, for balance-log handling.
     */
    public static final ConfigurationItem<Boolean> ENABLE_ASSITTOTAL_BALANCE_LOG =
            new MutableConfigurationItem<>(
                    "fi.gl.report.gl_assisttotal.isDealWithBalanceLog",
                    false,
                    "new query for glassisttotal with balance log ");

    /**
     * Its description says an exception is shown when the permitted accounts exceed this count,
     * which is 5000 by default.
     */
    public static final ConfigurationItem<Integer> PERM_ACCOUNT_MAX_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.report.permAccountMaxSize",
                    5000,
                    "when data-perm-account is out of limit, then show exception.");

    /**
     * Boolean flag, false unless set through ConfigHint or the GL bill parameter.
     */
    public static final ConfigurationItem<Boolean> ENABLE_NEW_ACCOUNT_FILTER =
            new MutableConfigurationItem<>(
                    "fi.gl.report.newAccountFilter",
                    false,
                    "enable new account filter");
    /**
     * One of the few report switches that default to true, so account splitting stays on unless it
     * is disabled.
     */
    public static final ConfigurationItem<Boolean> ENABLE_RPT_ACCOUNT_SPLIT =
            new MutableConfigurationItem<>(
                    "fi.gl.report.enableAccountSplit",
                    true,
                    "enable account split");

    /**
     * Integer mid size for balance filtering, 10000 by default.
     */
    public static final ConfigurationItem<Integer> REPORT_BALANCE_FILTER_MID_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.report.balFilterMidSize",
                    10000,
                    "mid size of filter");

    /**
     * Re-reads ENABLE_ACC_BAL_QUERY on every call, so callers get the current entity name rather
     * than one fixed when the class loads.
     */
    public static String getBalEntity() { // 获取科目余额表实体标识
        // Example: with the flag at its default of false this returns gl_acctbalance; setting
        // fi.gl.balance.enableacctbalquery to true in ConfigHint switches the result to
        // gl_balance.
        return ENABLE_ACC_BAL_QUERY.getBoolean() ? "gl_balance" : "gl_acctbalance";
    }

    /**
     * 自定义过滤表过滤条件组织包大小
     */
    public static final ConfigurationItem<Integer> CUSTOM_FILTER_ORG_BATCH_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.report.customFilter.orgBatchSize",
                    1,
                    "org batch size for custom filter query.");

    /**
     * 自定义过滤表过滤条件期间包大小
     */
    public static final ConfigurationItem<Integer> CUSTOM_FILTER_PERIOD_BATCH_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.report.customFilter.periodBatchSize",
                    1,
                    "period batch size for custom filter query.");

    /**
     * Integer size for the accbal level-tree query with no org, 500 by default.
     */
    public static final ConfigurationItem<Integer> ACCBAL_LEVEL_TREE_NO_ORG_QUERY_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.report.accbal.levelTreeNoOrgQuerySize",
                    500,
                    "level tree no org query size.");

    /**
     * The key sits under fi.gl.indicator, not fi.gl.report, even though it is declared with the
     * report items.
     */
    public static final ConfigurationItem<Integer> INDICATOR_TASK_QUERY_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.indicator.taskquerymaxsize",
                    100000,
                    "indicator task query size.");

    /**
     * Also outside the fi.gl.report namespace; the default is 240.
     */
    public static final ConfigurationItem<Integer> MUL_COL_MAX_SIZE =
            new MutableConfigurationItem<>(
                    "fi.gl.mulcol.maxsize",
                    240,
                    "mulcol max size.");

    /**
     * Off by default; its description ties it to the custom filter query, alongside the two batch
     * sizes above.
     */
    public static final ConfigurationItem<Boolean> ENABLE_BATCH_QUERY =
            new MutableConfigurationItem<>(
                    "fi.gl.report.enableBatchQuery",
                    false,
                    "enable batch query for custom filter.");
}
