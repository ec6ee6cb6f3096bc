/*
 * Supports cross-tenant general ledger work. It looks up tenant records in ctsy_tenant by primary
 * key, by tenant id and account id, or by tenant type, and builds CtsyTenant values from the
 * request context. It maps accounting organizations to their tenants with the main tenant taken
 * out, and runs cross-tenant pushes and remote voucher queries. A tenant is identified by the pair
 * of tenant id and account id, compared as Long or as String depending on the method. The methods
 * share no state and query afresh on every call; methods that return a DataSet leave closing it to
 * the caller, while the others close theirs in try-with-resources.
 */
package kd.fi.gl.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.servicehelper.license.LicenseGrayServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.voucher.vo.TenantKey;

public class MulTenantUtil {
  private static final Log LOG = LogFactory.getLog("kd.fi.gl.util.MulTenantUtil");
  /**
   * Entity number handed to the gray-license check in hasLicense.
   */
  private static String entitynumber = "gl_voucher_synccheck";
  public static final String CHECKCLOSESTATE_URL = "/v2/gl/checkCloseState";

  /**
   * Returns true when the gray-license check yields no result, so a missing result counts as
   * licensed; otherwise the result's own flag decides.
   */
  public static boolean hasLicense() {
    LicenseCheckResult checkGrayLicense = LicenseGrayServiceHelper.checkGrayLicense(entitynumber);
    if (checkGrayLicense != null) {
      return checkGrayLicense.getHasLicense();
    }
    return true;
  }

  /**
   * True only when a main tenant exists and both its tenant id and its account id match the
   * request context. The account id is compared as a String because the context holds it as text.
   * Each call queries the main tenant again.
   */
  public static boolean isMainTenant() {
    CtsyTenant mainTenant = getMainTenant();
    RequestContext context = RequestContext.getOrCreate();
    return Objects.nonNull(mainTenant)
        && mainTenant.getTenantId().equals(context.getTenantId())
        && String.valueOf(mainTenant.getAccountId()).equals(context.getAccountId());
  }

  /**
   * 根据租户主键查询租户号和租户用户号
   * @param tenantPk 主键
   * @return {@link Optional }<{@link CtsyTenant }>
   */
  public static Optional<CtsyTenant> getTenantByPk(long tenantPk) {
    QFilter[] filters = new QFilter[]{new QFilter("id", "=", tenantPk)};
    // The map is keyed by id and filtered on one id, so at most one tenant comes back; an unknown
    // key gives an empty Optional.
    Collection<CtsyTenant> tenantSet = getTenant(filters).values();
    return tenantSet.stream().findFirst();
  }

  /**
   * 获取租户主键和租户信息的映射
   * @param filters 过滤条件
   * @return {@link Map }<{@link Long }, {@link CtsyTenant }>
   */
  public static Map<Long, CtsyTenant> getTenant(QFilter[] filters) {
    Map<Long, CtsyTenant> tenantMap = new HashMap<>(8);
    try (DataSet dataSet = getTenant("id,tenantid,accountid,tenanttype", filters)) {
      while (dataSet.hasNext()) {
        Row row = dataSet.next();
        CtsyTenant ctsyTenant = new CtsyTenant();
        // Long.parseLong throws NumberFormatException when accountid is empty or not numeric, and
        // that aborts the whole lookup.
        ctsyTenant.setAccountId(Long.parseLong(row.getString("accountid")));
        ctsyTenant.setTenantId(row.getString("tenantid"));
        ctsyTenant.setTenantType(row.getString("tenanttype"));
        // Rows with the same id overwrite one another. tenanttype is filled here, unlike in
        // getMainTenant.
        tenantMap.put(row.getLong("id"), ctsyTenant);
      }
    }
    return tenantMap;
  }

  /**
   * 获取当前租户信息
   * @param selector 查询字段
   * @return {@link DataSet }
   */
  public static DataSet getCurTenant(String selector) {
    // The returned DataSet is still open and the caller must close it. Matching uses the tenant id
    // and account id of the current request context.
    return getTenant(selector, new QFilter[]{
        new QFilter("tenantid", "=", RequestContext.getOrCreate().getTenantId()),
        new QFilter("accountid", "=", String.valueOf(RequestContext.getOrCreate().getAccountId()))
    });
  }

  /**
   * 查询租户信息
   * @param selector 查询字段
   * @param filters  过滤条件
   * @return {@link DataSet }
   */
  public static DataSet getTenant(String selector, QFilter[] filters) {
    return QueryServiceHelper.queryDataSet(MulTenantUtil.class.getName(),
        "ctsy_tenant", selector, filters, null);
  }

  /**
   * 根据租户号查询租户名
   * tenantId + accountId 唯一一对
   * @param tenantId  租户id
   * @param accountId 租户用户
   * @return {@link String }
   */
  public static String getTenantName(String tenantId, String accountId) {
    QFilter[] filters = new QFilter[]{
        new QFilter("tenantid", "=", tenantId),
        new QFilter("accountid", "=", accountId)
    };
    // When no tenant matches, the method returns an empty string, not null.
    DynamicObject tenant = QueryServiceHelper.queryOne("ctsy_tenant", "name", filters);
    return Objects.nonNull(tenant) ?
        tenant.getString("name") : "";
  }

  /**
   * 根据租户号租户用户查询租户主键
   *
   * @param tenantId  租户id
   * @param accountId 租户用户
   * @return long
   */
  public static long getTenantPkValue(String tenantId, String accountId) {
    try (DataSet dataSet = QueryServiceHelper.queryDataSet(MulTenantUtil.class.getName(),
        "ctsy_tenant", "id",
        new QFilter[]{
            new QFilter("tenantid", "=", tenantId),
            new QFilter("accountid", "=", accountId)
        }, null)){
      // Only the first row is read. 0 is returned when nothing matches, so callers must treat 0 as
      // not found.
      return dataSet.hasNext() ? dataSet.next().getLong("id") : 0L;
    }

  }

  /**
   * 获得当前租户主键
   */
  public static Long getCurTenantPkValue() {
    RequestContext context = RequestContext.getOrCreate();
    // The long result is boxed, so this never returns null; a value of 0 means there is no
    // matching tenant.
    return getTenantPkValue(context.getTenantId(), context.getAccountId());
  }

  /**
   * 获取当前租户编码
   * @return {@link String }
   */
  public static String getCurTenantNumber() {
    RequestContext context = RequestContext.getOrCreate();
    try (DataSet dataSet = QueryServiceHelper.queryDataSet(MulTenantUtil.class.getName(),
        "ctsy_tenant", "number",
        new QFilter[]{
            new QFilter("tenantid", "=", context.getTenantId()),
            new QFilter("accountid", "=", context.getAccountId())
        }, null)) {
      // Returns an empty string when the current tenant has no record.
      return dataSet.hasNext() ? dataSet.next().getString("number") : "";
    }
  }

  // 判断当前集团级业务参数 - 多租户启用 是否启用
  public static boolean isOpenMulTenant() {
    // The flag is read through ThreadCache under a fixed key, with BillParamUtil.isOpenMulTenant
    // as the supplier. The cast unboxes the value, so a null would throw NullPointerException.
    return (boolean) ThreadCache.get("FI_GL_MulTenantUtil_isOpenMulTenant", BillParamUtil::isOpenMulTenant);
  }


  /**
   * 根据核算组织ids 获取隶属租户和租户用户的映射关系（排除主租户）
   * @param orgIds 组织ids
   * @return {@link Map }<{@link Long }, {@link CtsyTenant }>
   */
  public static Map<Long, CtsyTenant> getTenantByOrgIds(Collection<Long> orgIds) {

    Map<Long, CtsyTenant> ctsyTenantMap = CtsyBaseServiceHelper
        .getCtsyTenant(new ArrayList<>(orgIds));
    CtsyTenant mainTenant = getMainTenant();
    if (Objects.nonNull(mainTenant)) {
      // The helper's map is changed in place through its values view, so it must be modifiable.
      // Organizations that belong to the main tenant drop out, and callers see them as having no
      // tenant. Account ids are compared as Long here.
      ctsyTenantMap.values().removeIf(ctsyTenant ->
          ctsyTenant.getTenantId().equals(mainTenant.getTenantId()) &&
              ctsyTenant.getAccountId().equals(mainTenant.getAccountId()));
    }
    return ctsyTenantMap;
  }

  /**
   * 根据核算组织获得对应的租户
   */
  public static CtsyTenant getCtsyTenant(Long orgId) {
    Map<Long, CtsyTenant> tenantByOrgIds = MulTenantUtil
        .getTenantByOrgIds(Collections.singleton(orgId));
    // Null when the organization has no tenant or belongs to the main tenant, because
    // getTenantByOrgIds has already removed that tenant.
    return tenantByOrgIds.get(orgId);
  }

  /**
   * 获取主租户,主租户唯一
   */
  public static CtsyTenant getMainTenant() {
    // tenanttype 为 0 的租户为主租户
    QFilter[] filters = new QFilter[]{new QFilter("tenanttype", "=", "0")};
    // Only tenant id and account id are read, so tenantType stays unset in the returned object.
    DynamicObject tenant =
        QueryServiceHelper.queryOne("ctsy_tenant", "tenantid,accountid", filters);
    if (tenant == null) {
      return null;
    }
    CtsyTenant ctsyTenant = new CtsyTenant();
    // A non-numeric or empty accountid throws NumberFormatException here.
    ctsyTenant.setAccountId(Long.parseLong(tenant.getString("accountid")));
    ctsyTenant.setTenantId(tenant.getString("tenantid"));
    return ctsyTenant;
  }

  /**
   * 获取租户KEY
   * @param tenant 租户
   * @return {@link TenantKey }
   */
  public static TenantKey getTenantKey(CtsyTenant tenant) {
    // The Long account id goes through String.valueOf, so a null account id becomes the text
    // "null" rather than failing.
    return getTenantKey(tenant.getTenantId(), String.valueOf(tenant.getAccountId()));
  }

  public static TenantKey getTenantKey(String tenantId, String accountId) {
    return new TenantKey(tenantId, accountId);
  }

  /**
   * 获得当前租户id和租户 用户id
   */
  public static CtsyTenant getCurTenant() {
    CtsyTenant tenant = new CtsyTenant();
    final RequestContext context = RequestContext.getOrCreate();
    tenant.setTenantId(context.getTenantId());
    String accountId = context.getAccountId();
    // A missing or empty account id in the context leaves accountId null; a non-numeric one throws
    // NumberFormatException.
    tenant.setAccountId(StringUtils.isNotEmpty(accountId)
        ? Long.parseLong(accountId)
        : null);
    return tenant;
  }

  /**
   * The same instance, including two nulls, counts as equal, and a single null side gives false.
   * Otherwise tenant id and account id must both match. The first tenant's ids must be non-null,
   * because they are dereferenced.
   */
  public static boolean equals(CtsyTenant tenant, CtsyTenant otherTenant) {
    // 相同对象
    return tenant == otherTenant
        // 非空且租户 id 相同 用户 id 相同
        || Objects.nonNull(tenant)
        &&
        Objects.nonNull(otherTenant)
        && tenant.getTenantId().equals(otherTenant.getTenantId())
        && tenant.getAccountId().equals(otherTenant.getAccountId());
  }

  public static List<CtConvertRuleElement> loadCtConvertRules(String sourceTenant, String sourceDataCenter,
                                                              String sourceEntityNumber, CtsyTenant targetTenant, String targetEntityNumber) {
    // targetTenant must carry a non-null account id, which is passed on as a String.
    final List<CtConvertRuleElement> ruleElements = CtConvertRuleCache
        .loadRules(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant.getTenantId(),
            targetTenant.getAccountId().toString(), targetEntityNumber);
    // Disabled rules are dropped; an empty list means no enabled rule links the two tenants and
    // entities.
    return ruleElements.stream()
        .filter(CtConvertRuleElement::isEnabled).collect(Collectors.toList());
  }

  /**
   * 下推
   */
  public static CtConvertOperationResult push(String tTenantCode,
                                              String tAccountId,
                                              String sourceEntity,
                                              String targetEntity,
                                              String ruleId,
                                              List<Long> sourceBillPks) {
    // Each source primary key becomes one selected row, so an empty key list sends an empty
    // selection.
    List<ListSelectedRow> selectedRows = new ArrayList<>(sourceBillPks.size());
    for (Long pk : sourceBillPks) {
      ListSelectedRow row = new ListSelectedRow();
      row.setPrimaryKeyValue(pk);
      selectedRows.add(row);
    }

    CtPushArgs ctPushArgs = new CtPushArgs();
    ctPushArgs.setRuleId(ruleId);
    ctPushArgs.setSyncType("0");
    ctPushArgs.setTargetEntityNumber(targetEntity);
    ctPushArgs.setSourceEntityNumber(sourceEntity);
    ctPushArgs.settTenantCode(tTenantCode);
    ctPushArgs.settAccountId(tAccountId);
    ctPushArgs.setSourceOperate(SourceOperateEnum.EVENT.getValue());
    ctPushArgs.setHasRight(true);
    ctPushArgs.setSelectedRows(selectedRows);
    ctPushArgs.addCustomParam("bos_max_push_rows", "100000");
    ctPushArgs.addCustomParam("ctbotp_isstrict", "false");
    CtConvertOperationResult result = CtConvertServiceHelper.ctPush(ctPushArgs);
    // A failed push is only logged, with its failed ids and error message. Nothing is thrown, so
    // the caller must check isSuccess on the returned result.
    if (!result.isSuccess()) {
      Map<Long, String> failIds = result.getReporter().getFailIds();
      LOG.error("协同失败：failIds:{},errorMsg:{}", failIds.entrySet().toString(),
          result.getReporter().getErrorMsg());
    }
    return result;
  }

  /**
   * 跨主体查询凭证信息
   * @param ids 凭证id
   * @param orgId 所属核算组织
   * @param tenantCode 租户code
   * @param accountId 租户用户
   * @return {@link Map }<{@link String }, {@link Object }>
   */
  public static Map<String, Object> queryVoucherInfo(Collection ids, long orgId,
                                              String tenantCode, String accountId) {
    // Gathers voucher rows from another tenant through its web API, batch by batch, into one
    // response-shaped map.
    Map<String, Object> resultAll = new HashMap<>(ids.size());
    // Ids are sent in batches of 100. For example, 250 ids give three requests of 100, 100 and 50
    // ids.
    List partition = Lists.partition(new ArrayList<>(ids), 100);
    if (DebugTrace.enable()) {
      LOG.info("partition:{}, ids：{}", partition, ids);
    }

    for (Object batchIds : partition) {
      Map<String,Object> body = new HashMap<>();
      Map<String,Object> reqData = new HashMap<>();
      reqData.put("id",batchIds);
      reqData.put("org_id",orgId);
      body.put("data",reqData);
      // Each request asks only for page 1 with size 300. No further pages are fetched for a batch.
      body.put("pageNo",1);
      body.put("pageSize",300);
      Map<String,Object> result = (Map<String, Object>) CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId,
          "/v2/gl/gl_voucher/queryVchInfo",
          body,null,null,true);
      if (DebugTrace.enable()) {
        LOG.info("tenantCode:{}, accountId：{}, body:{}, result:{}",
            tenantCode, accountId, body, result);
      }
      // The first response, whatever its status, is copied whole and becomes the container that
      // later rows are added to.
      if (resultAll.size() == 0) {
        resultAll.putAll(result);
      } else {
        // A later failed batch stops the loop early and returns only the rows gathered so far,
        // under the first response's status.
        if (result.get("status").equals(false)) {
          return resultAll;
        } else if (result.get("status").equals(true)) {
          // A successful batch's rows are appended to a fresh copy of the gathered rows list. That
          // copy is stored back into the data map taken from the first response, so the map is
          // changed in place.
          Map<String, Object> hisData = (Map<String, Object>) resultAll.get("data");
          List<Map<String, Object>> hisRows = new ArrayList<>(
              (List<Map<String, Object>>) hisData.get("rows"));
          Map<String, Object> data = (Map<String, Object>) result.get("data");
          List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("rows");
          hisRows.addAll(rows);
          hisData.put("rows", hisRows);
        }
      }

  }
    return resultAll;
  }



}
