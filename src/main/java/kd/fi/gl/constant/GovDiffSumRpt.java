package kd.fi.gl.constant;

/**
* @desc   政务差异汇总报表-实体和字段定义
*/
public class GovDiffSumRpt extends GLField {
	
	// 政务差异汇总报表-实体
	public static final String ENTITY = EntityName.GL_RPT_GOVDIFF_SUM;
	
/*------------------------------------查询参数项------------------------------------*/
	
	//查询其差异发生期间
	public static final String END_PERIOD = "endperiod";
	
	// 是否显示下级组织
	public static final String SHOWORG = "showorg";
	//显示
	public static final String NUM_NAME = "numname";
	
/*------------------------------------相关字段------------------------------------*/
	
	// 组织ID
	public static final String ORGID = "orgid";
	//期间发生额
	public static final String AMOUNT = "amount";
	//本年累计
	public static final String YEARAMOUNT = "yearamount";
	//差异项ID
	public static final String DIFFITEMID = "diffitemid";
	//层级
	public static final String LEVEL ="level";
}
