/*
 * Stores and reads book parameters keyed by org, book type and key in gl_book_param. put writes in
 * a transaction of its own, updating the existing row or inserting a new one, and writes an
 * operation log through a commit listener when that transaction ends. get loads the matching row
 * as a GLBookParamVO.
 */
package kd.fi.gl.business.service.param;

import com.google.common.collect.Lists;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.fi.bd.business.dao.BaseDataCommonDAO;
import kd.fi.gl.business.vo.param.GLBookParamVO;
import kd.fi.gl.interfaces.service.param.IGLBookParamService;
import kd.fi.gl.util.ContextUtil;

public class GLBookParamServiceImpl implements IGLBookParamService {
	@Override
	public void put(long orgId, long bookTypeId, String key, String value) {
		// requiresNew gives the write its own transaction, separate from any transaction the
		// caller has open.
		try (TXHandle txh = TX.requiresNew(getClass().getSimpleName() + "_put")) {
			// At most one row is read; if several rows share the org, book type and key, only the
			// first one's id is updated.
			try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getSimpleName() + "_put", "gl_book_param",
					"id", new QFilter("orgid", "=", orgId)
							.and("booktypeid", "=", bookTypeId)
							.and("key", "=", key).toArray(),
					null, 1)) {
				try {
					if (dataSet.hasNext()) {
						// 更新
						long id = dataSet.next().getLong(0);
						DB.update(DBRoute.of("fi"), "update t_gl_book_param set fmodifytime = now(),fmodifierid = ?,fvalue = ? where fid = ?", new Object[] {
								ContextUtil.getUserId(), value, id
						});
					} else {
						// The new id comes from DB.genLongId, and creator and modifier are both
						// the current user.
						DB.execute(DBRoute.of("fi"), "insert t_gl_book_param(fid,forgid,fbooktypeid,fkey,fvalue,fcreatorid,fcreatetime,fmodifierid,fmodifytime) values(?,?,?,?,?,?,?,?,?)",
								new Object[] {
										DB.genLongId("t_gl_book_param"), orgId, bookTypeId, key, value,
										ContextUtil.getUserId(), new Date(), ContextUtil.getUserId(), new Date()
						});
					}
					// onEnded runs when the transaction finishes; addOperationLog is called there
					// for either value of rollbacked.
					TX.addCommitListener(new CommitListener() {

						@Override
						public void onEnded(boolean rollbacked) {
							CommitListener.super.onEnded(rollbacked);
							addOperationLog(orgId, bookTypeId, key, value);
						}
					});
				} catch (Exception e) {
					// Marking rollback before rethrowing keeps a failed update or insert from
					// being committed when the handle closes.
					txh.markRollback();
					throw e;
				}
			}
		}
	}

	void addOperationLog(long orgId, long bookTypeId, String key, String value) {
		String appId = AppMetadataCache.getAppInfo("gl").getId();
		OpLogAppInfo appLogInfo = new OpLogAppInfo();
		appLogInfo.setBizAppID(appId);
		appLogInfo.setBizObjID("gl_book_param");
		appLogInfo.setKeyWord(key);
		appLogInfo.setOpName("save", "save");
		// The description records value and book type, while the key itself is stored as the
		// keyword.
		appLogInfo.setOpDescription(String.format("value:%s,booktype%s", value, bookTypeId));
		appLogInfo.setOpTime(TimeServiceHelper.now());
		appLogInfo.setOrgID(orgId);
		appLogInfo.setUserID(ContextUtil.getUserId());
		appLogInfo.setClientIP(RequestContext.get().getLoginIP());
		appLogInfo.setClientType(RequestContext.get().getClient());
		// Client types other than web and mobile are logged as web.
		if (!"web".equals(appLogInfo.getClientType()) && !"mobile".equals(appLogInfo.getClientType())) {
			// 避免枚举值与log中不一致，其他类型设置为web
			appLogInfo.setClientType("web");
		}
		LogServiceHelper.addBatchLog(Lists.<AppLogInfo>newArrayList(appLogInfo));
	}
	
	@Override
	public GLBookParamVO get(long orgId, long bookTypeId, String key) {
		return (GLBookParamVO) BaseDataCommonDAO.loadSingle("gl_book_param", GLBookParamVO.class,
				new QFilter("orgid", "=", orgId).and("booktypeid", "=", bookTypeId)
						.and("key", "=", key).toArray(),
				null);
	}
}
