/*
 * Maintains the gl_isomerismrelation records that tie a general-ledger voucher to a voucher in an
 * external source system, keyed by voucher id, source system id, external voucher id and external
 * voucher number. On save, insertIsomerismRelation filters entities by source type and drops
 * vouchers that already have a record, found through getHashRecordVchIds. It then draws ids from a
 * sequence and writes the rows with batched raw SQL. deleteIsomerismRelation removes records by
 * voucher id, and the read methods look up relations by external voucher id, test whether one
 * exists, or build an access link from the related source system's fields.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.business.vo.voucher.ImrVoucherRelationVO;
import kd.fi.gl.voucher.importing.VoucherImportSourcePolicy;

/**
 * Description: 异构系统凭证关联关系工具
 */
public class ImrVoucherUtil {

    private static final Log logger = LogFactory.getLog(ImrVoucherUtil.class.getTypeName());

    /**
     * Entity name used by the ORM query and delete paths, whereas inserts go through INSERTSQL
     * against the physical table.
     */
    private static final String GL_ISOMERISMRELATION = "gl_isomerismrelation";

    /**
     * Every Object[] built in insertIsomerismRelation must supply its five values in exactly this
     * column order: fid, fvoucherid, fsourcesystemid, fextsystemvchid, fextsystemvchno.
     */
    private static final String INSERTSQL = "insert into t_gl_isomerismrelation (fid,fvoucherid,fsourcesystemid,fextsystemvchid,fextsystemvchno) values (?,?,?,?,?);";

    /**
     * 异构系统凭证删除时移除关联数据关系
     *
     * @param voucherIds 凭证ID
     */
    public static void deleteIsomerismRelation(Set<Long> voucherIds) {
        // 加入或开启事务
        try (TXHandle h = TX.required("deleteIsomerismRelation")) {
            // TX.required joins an active transaction or starts one. On any failure the
            // transaction is marked for rollback, the voucher ids are logged and the original
            // throwable is rethrown to the caller.
            try {
                // 删除异构系统凭证关联表
                DeleteServiceHelper.delete(GL_ISOMERISMRELATION, new QFBuilder("voucherid", QCP.in, voucherIds).toArray());
            } catch (Throwable t) {
                h.markRollback();
                logger.error("deleteIsomerismRelation error, failedVids: {}", voucherIds, t);
                throw t;
            }
        }
    }

    /**
     * 新增异构关联信息
     */
    public static void insertIsomerismRelation(OperateOption option, DynamicObject[] dataEntities) {
        // 是否进行录入
        boolean insertIsomerismRelation = Boolean.parseBoolean(option.getVariableValue("insertIsomerismRelation", Boolean.FALSE.toString()));
        // The caller opts in through the operate option variable insertIsomerismRelation. It
        // defaults to false, so nothing is written unless the variable is set to the string true.
        if (!insertIsomerismRelation) {
            return;
        }
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // 获取动态对象
        DynamicObject dataEntity = dataEntities[0];
        // sourcesystem_id 对应DynamicProperty
        DynamicProperty sourcesystemIdProp =
                dataEntity.getDynamicObjectType().getProperty("sourcesystem_id");
        // extsystemvchid 对应DynamicProperty
        DynamicProperty extsystemvchidProp =
                dataEntity.getDynamicObjectType().getProperty("extsystemvchid");
        // extsystemvchno 对应DynamicProperty
        DynamicProperty extsystemvchnoProp =
                dataEntity.getDynamicObjectType().getProperty("extsystemvchno");
        // 存在性异常校验
        if (sourcesystemIdProp == null
                || extsystemvchnoProp == null
                || extsystemvchidProp == null) {
            // All three property handles come from the first entity's type and are reused through
            // getValueFast for every entity, so the array is expected to hold one entity type. If
            // that type lacks any of the three fields, nothing is inserted.
            return;
        }

        List<DynamicObject> needDealDys = new ArrayList<>(dataEntities.length);
        VoucherImportSourcePolicy sourcePolicy = new VoucherImportSourcePolicy();

        // The first pass keeps only entities whose source type the import source policy allows,
        // just to learn which voucher ids to check against existing records.
        for (DynamicObject o : dataEntities) {
            String sourceType = o.get("sourcetype").toString();
            if (sourcePolicy.isAllowed(sourceType)) {
                needDealDys.add(o);
            }
        }

        if (needDealDys.isEmpty()) {
            return;
        }

        // Vouchers that already have a relation row are skipped, so saving the same voucher again
        // does not insert a second record.
        Set<Long> hashRecordVchIds = getHashRecordVchIds(needDealDys);

        needDealDys.clear();
        // The second pass rebuilds the list from the original array, applying the source-type
        // filter again and dropping already recorded vouchers.
        for (DynamicObject o : dataEntities) {
            String sourceType = o.get("sourcetype").toString();
            if (!sourcePolicy.isAllowed(sourceType) || hashRecordVchIds.contains(o.getLong("id"))) {
                continue;
            }
            needDealDys.add(o);
        }

        if (needDealDys.isEmpty()) {
            return;
        }

        List<Object[]> paramList = new ArrayList<>(1000);
        // One id per remaining entity is drawn up front from the T_GL_ISOMERISMRELATION sequence,
        // so iDItr cannot run out. Entities skipped by the check below consume no id.
        SequenceReader sReader = new SequenceReader(new DBRoute("gl"));
        int count = needDealDys.size();
        Iterator<Long> iDItr =
                Arrays.stream(
                                sReader.getSequences(
                                        new Long[count], "T_GL_ISOMERISMRELATION", count))
                        .iterator();
        int i = 0;
        for (DynamicObject o : needDealDys) {
            String extsystemvchid = o.getString("extsystemvchid");
            long sourcesystemId = o.getLong("sourcesystem_id");

            // Only entities with a non-empty external voucher id and a non-zero source system id
            // produce a row. The others are left without a relation and no error is raised.
            if (StringUtils.isNotEmpty(extsystemvchid) && 0L != sourcesystemId) {
                paramList.add(
                        new Object[] {
                            iDItr.next(),
                            o.getLong("id"),
                            sourcesystemIdProp.getValueFast(o),
                            extsystemvchidProp.getValueFast(o),
                            extsystemvchnoProp.getValueFast(o)
                        });
                i++;
            }
            // Rows are flushed in batches of 1000. With 2500 qualifying rows, batches are written
            // when i reaches 1000 and 2000, and the remaining 500 after the loop.
            if (i > 0 && i % 1000 == 0) {
                insertIsomerismRelation(paramList);
                paramList.clear();
            }
        }
        if (!paramList.isEmpty()) {
            insertIsomerismRelation(paramList);
        }
    }

    /**
     * Queries the relation entity for the ids of the given vouchers and returns those with at
     * least one record. A voucher with several records appears once in the set.
     */
    public static Set<Long> getHashRecordVchIds(List<DynamicObject> needDealDys) {
        Set<Long> hashRecordVchIds = new HashSet<>(needDealDys.size());
        Set<Long> voucherIds = new HashSet<>(needDealDys.size());
        for (DynamicObject dataEntitie : needDealDys) {
            voucherIds.add(dataEntitie.getLong("id"));
        }
        try (DataSet ds =
                QueryServiceHelper.queryDataSet(
                        "getHashRecordVchIds",
                        GL_ISOMERISMRELATION,
                        "voucherid",
                        new QFBuilder("voucherid", QCP.in, voucherIds).toArray(),
                        null)) {
            for (Row row : ds) {
                hashRecordVchIds.add(row.getLong("voucherid"));
            }
        }
        return hashRecordVchIds;
    }

    public static List<ImrVoucherRelationVO> queryRelationByExternalVoucherId(
            Collection<String> externalVoucherIds) {
        // A null or empty input returns an empty list without querying.
        if (CollectionUtils.isEmpty(externalVoucherIds)) {
            return new ArrayList<>(1);
        }
        List<ImrVoucherRelationVO> result = new ArrayList<>(2);

        try (DataSet dataSet =
                QueryServiceHelper.queryDataSet(
                        "queryRelationByExternalVoucherId",
                        GL_ISOMERISMRELATION,
                        "voucherid,sourcesystem,extsystemvchid,extsystemvchno",
                        new QFilter("extsystemvchid", QCP.in, externalVoucherIds).toArray(),
                        null)) {
            // One value object is built per matching relation row, so an external voucher id
            // linked to several vouchers yields several entries.
            for (Row row : dataSet) {
                ImrVoucherRelationVO imrVoucherRelationVO = new ImrVoucherRelationVO();
                imrVoucherRelationVO.setVoucherId(row.getLong("voucherid"));
                imrVoucherRelationVO.setSourceSystemId(row.getLong("sourcesystem"));
                imrVoucherRelationVO.setExternalVoucherId(row.getString("extsystemvchid"));
                imrVoucherRelationVO.setExternalVoucherNumber(row.getString("extsystemvchno"));
                result.add(imrVoucherRelationVO);
            }
        }
        return result;
    }

    /**
     * Writes one batch inside TX.required. A failure marks the transaction for rollback, logs the
     * first row's new relation id and rethrows.
     */
    private static void insertIsomerismRelation(List<Object[]> paramList) {
        try (TXHandle h = TX.required("insertIsomerismRelation")) {
            try {
                DB.executeBatch(DBRoute.of("gl"), INSERTSQL, paramList);
            } catch (Throwable throwable) {
                h.markRollback();
                logger.error("insertIsomerismRelation error, destVid: {}", paramList.get(0)[0], throwable);
                throw throwable;
            }
        }
    }

    /**
     *  获取凭证关联的异构系统凭证访问地址
     * @param voucherId  凭证ID
     * @return 访问地址，无关联关系时返回空串
     */
    public static String getUrl(Long voucherId){
        String url = "";
        // queryOne fetches a relation for the voucher and reads the linked source system's
        // ipaddress and transmissionfield through the sourcesystem reference.
        DynamicObject relation = QueryServiceHelper.queryOne("gl_isomerismrelation", "extsystemvchid,sourcesystem.ipaddress ipaddress,sourcesystem.transmissionfield transmissionfield",
                new QFilter("voucherid" , QCP.equals,voucherId).toArray());
        if( relation != null ){
            // The link is ipaddress, then an ampersand, then transmissionfield=extsystemvchid. For
            // ipaddress A, field F and external id E it yields A&F=E.
            url = relation.getString("ipaddress")+"&"+relation.getString("transmissionfield")+"="+relation.getString("extsystemvchid");
        }
        return url;
    }

    /**
     * 是否存在关联关系
     */
    public static boolean existsRelation(Long voucherId){
        // Returns true when any relation row references the voucher, without loading the row.
        return QueryServiceHelper.exists(GL_ISOMERISMRELATION, new QFilter("voucherid", QCP.equals, voucherId).toArray());
    }
}
