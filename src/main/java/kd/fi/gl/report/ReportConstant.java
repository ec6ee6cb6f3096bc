/*
 * String keys shared by the general-ledger report code, mostly names for values held in query
 * custom parameters and caches. As interface fields they are all implicitly public, static and
 * final, including those declared with final alone.
 */
package kd.fi.gl.report;

public interface ReportConstant {
	final String ASSIST_LEVEL_CACHE_KEY = "AssistRptTxtFilterPlugin_param";
	
	final String ASSIST_FILTER_ENTRIES = "assistFilterEntries";

	final String SRC_ASSIST_FILTER_ENTRIES = "srcAssistFilterEntries";

	public static final String ACC_ID_SET = "accIdSet";
	
	public static final String ACC_MASTER_ID_SET = "accMasterIdSet";
	
	/**
	 * Same value as the literal under which ReportBalanceUtil reads the period map.
	 */
	public static final String PERIOD_MAP = "periodMap";

	/**
	 * Key that clearCustomParam uses to read the page id for the report cache.
	 */
	public static final String PAGEID = "pageId";

	public static final String BATCHID = "batchId";

	public static final String ACCTUPLE = "accTuple";

	public static final String TOTAL_AMOUNT = "totalAmount";

	public static final String OUT_PUT_FLAG_VALUE = "outputflagvalue";

	public static final String ORGIDLIST = "orgIdList";

	public static final String SHOW_TOTAL_UNIT = "showTotalUnit";
	/** 批量单元查询: 批量查询的单位id */
	public static final String BATCH_UNIT_IDS = "batchUnitIds";
    /** 批量单元查询: 当单元过滤值有且只有一个，单元id */
    public static final String SINGLE_MEASURE_UNIT_ID = "singleMeasureUnitId";

}
