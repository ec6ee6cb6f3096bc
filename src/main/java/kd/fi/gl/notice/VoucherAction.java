package kd.fi.gl.notice;

/**
 * 定义凭证操作类型
 *
 */
public class VoucherAction {

	/* 凭证操作-暂存 */
	public static final String SAVE = "save";

	/* 凭证操作-保存并提交 */
	public static final String SUBMIT = "submit";
	/* 凭证操作-过账 */
	public static final String POST = "post";
	/* 凭证操作-反过账 */
	public static final String ANTIPOST = "antipost";
	/* 凭证操作-作废  */
	public static final String CANCEL = "cancel";
	/* 凭证操作-反作废 */
	public static final String ANTICANCEL = "anticancel";
	/* 凭证操作-删除 */
	public static final String DELETE = "delete";
	/* 凭证操作-审核 */
	public static final String AUDIT = "audit";

	/* 凭证操作-反审核 */
	public static final String ANTIAUDIT = "antiaudit";

	/* 凭证操作-复核 */
	public static final String CHECK = "check";

	/* 凭证操作-反复核 */
	public static final String UNCHECK = "uncheck";

	/* 凭证操作-撤销提交 */
	public static final String UNSUBMIT = "unsubmit";

	/* 凭证转凭证-复核 */
	public static final String VOUCHER_CHECK = "vouchercheck";
    /* 凭证转凭证-反复核 */
	public static final String VOUCHER_UNCHECK = "voucheruncheck";

}
