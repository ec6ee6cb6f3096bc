/*
 * Checks and repairs voucher numbers against a code rule. Rule entries are read once per thread
 * and flattened into string maps, which are then used both to rebuild the expected number for each
 * voucher and to sort vouchers so their serial parts can be compared in sequence. checkConsistent
 * drives the check: it queries vouchers through queryVoucherDataset, groups them by their
 * formatted sort-item values, and reports gaps, duplicates and numbers that do not fit the rule.
 * saveVouchers writes adjusted numbers in a new transaction, then passes the same id/number pairs
 * to inter-company and multi-tenant synchronization. The attribute maps from
 * getAttributeFromCodeRuleEntry are the shared input that nearly every other method reads by key.
 */
package kd.fi.gl.util;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.exception.DtxErrorCodeConstants;
import kd.bos.kdtx.sdk.exception.BeginDtxException;
import kd.bos.kdtx.sdk.session.DtxFactory;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.kdtx.sdk.session.ec.ECSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.bd.util.MultiLangPunc;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.gl.closeperiod.VoucherIntermitNOInfo;
import kd.fi.gl.util.voucher.VoucherIntegrationUtil;
import kd.fi.gl.voucher.param.VoucherSynBillNoParam;
import kd.fi.gl.voucher.vo.TenantKey;
import kd.fi.gl.voucher.vo.VoucherSynRelationVO;

/**
 * Every member is static, so the only state kept between calls is the per-thread cache of rule
 * entries in getCodeRuleEntry and the service reference below.
 */
public class GLBreakPointUtil {
    /**
     * Looked up once when the class loads and shared by every caller in the process.
     */
    final public static ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
    /**
     * Used only to record rollback and commit failures of the multi-tenant distributed session,
     * which are logged instead of thrown.
     */
    private static final Log logger = LogFactory.getLog(GLBreakPointUtil.class);

    /**
     * The rule object must be non-null because its id is read directly; the lookup and caching are
     * done by the String overload.
     */
    public static DynamicObjectCollection getCodeRuleEntry(CodeRuleInfo coderule) {
        return  getCodeRuleEntry(coderule.getId());
    }

    /**
     * Returns the bos_coderule entry rows, one per rule segment. The cache key is the class name
     * plus the rule id, so each rule is queried at most once per thread. This matters because
     * resetBreakNumber calls here again for every voucher row that checkConsistent examines.
     */
    public static DynamicObjectCollection getCodeRuleEntry(String codeRuleId){
        //使用同一个codeRuleId可以避免多次查询codeRule相关的实体，提升性能
        return ThreadCache.get("GLBreakPointUtil"+codeRuleId, () -> {
            // The aliases become the keys that getAttributeFromCodeRuleEntry reads with getString
            // and getBoolean, so renaming an alias means renaming it there as well.
            final String selectedFields = "id,ruleentry.seq,ruleentry.attributetype attributetype,ruleentry.isvisable isvisable," +//id分录序号属性类型是否显示
                    "ruleentry.issortitem issortitem,ruleentry.splitsignentry splitsignentry,ruleentry.length length," +//是否排序号分隔符长度
                    "ruleentry.fixval fixval,ruleentry.format format,ruleentry.valueatribute valueatribute," +//固定值格式值属性
                    "ruleentry.attusingmode attusingmode,ruleentry.addchar addchar,ruleentry.addstyle addstyle,ruleentry.cutstyle cutstyle";
            QFilter qid = new QFilter("id", "=", codeRuleId);
            // Ascending seq keeps the segments in rule order. Separators, the serial offset and
            // the "serial is the last entry" checks elsewhere all depend on this order.
            return QueryServiceHelper.query("bos_coderule", selectedFields, new QFilter[]{qid}, "ruleentry.seq asc");
        });
    }

    //判断凭证号是否满足编码规则，判断标准：位数要一致、排除流水号位以外其他位置的数值是否一致、流水号是否是数字
    public static boolean isMatchCodeRule(String number, String templateNumber, int indexOfserial, int lengthOfserial) {
        //如果位数不一致，则不匹配编码规则
        if (number.length() != templateNumber.length()) return false;
        // Example: number "JZ-0012", template "JZ-0001", index 3, length 4. Both reduce to "JZ-",
        // the serial "0012" is all digits, so the number matches. An index or length beyond the
        // string throws, and the catch turns that into false instead of aborting the whole check.
        try {
            //获取去除流水号位的子串进行匹配
            String n = number.substring(0, indexOfserial) + number.substring(indexOfserial + lengthOfserial);
            // The template comes from resetBreakNumber with serial "1", so only its characters
            // outside the serial slot take part in the comparison.
            String t = templateNumber.substring(0, indexOfserial) + templateNumber.substring(indexOfserial + lengthOfserial);
            String serial = number.substring(indexOfserial, indexOfserial + lengthOfserial);
            //判断流水号位的子串是否为数字
            Pattern pattern = Pattern.compile("[0-9]*");
            if (!pattern.matcher(serial).matches()) return false;

            if (n.equals(t)) return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    //根据bos_coderule中的ruleentry分录得到凭证号规则中的所有字段：类型，是否显示，是否排序项，长度，固定值，日期格式值属性，使用方式，补位方式
    public static List<HashMap<String, String>> getAttributeFromCodeRuleEntry(DynamicObjectCollection ruleEntry) {
        // Each rule entry becomes one map of string values, kept in entry order. Downstream code
        // therefore compares flags as the text "true" or "false" and parses length with
        // Integer.parseInt.
        List<HashMap<String, String>> l = new ArrayList<>(ruleEntry.size());
        for (int i = 0; i < ruleEntry.size(); i++) {
            DynamicObject entry = ruleEntry.get(i);
            boolean isvisable = entry.getBoolean("isvisable");
            HashMap<String, String> map = new HashMap<>(12);
            boolean issortitem = entry.getBoolean("issortitem");
            String attributetype = entry.getString("attributetype");
            String attusingmode = entry.getString("attusingmode");
            String valueatribute = entry.getString("valueatribute");
            String fixval = entry.getString("fixval");
            String format = entry.getString("format");
            String length = entry.getString("length");
            String splitsignentry = entry.getString("splitsignentry");
            String addchar = entry.getString("addchar");//补位字符
            String addstyle = entry.getString("addstyle");//补位方式
            String cutstyle = entry.getString("cutstyle");
            // attributetype must be non-null, because switching on a null String throws
            // NullPointerException. Only types 1 and 2 change anything here; the other cases leave
            // the values as read.
            switch (attributetype) {
                case "1"://固定值
                    // For type 1 the length comes from format rather than fixval, matching
                    // getOneSortItemString, which also emits format for this type. Example: format
                    // "JZ" gives length "2".
                    length=format.length()+"";
                    break;
                case "2"://日期格式固定值
                    format = entry.getString("format");
                    // For date entries the length is the width of the pattern. Example: "yyyyMM"
                    // gives 6, the width of the formatted date text.
                    length=format.length()+"";
                    break;
                case "4"://流水号展示
                    break;
                case "8"://属性字段
                    break;
                case "16"://流水号
                    break;
                case "64"://公历年"yyyy"
                    break;
                case "128"://公历月"MM"
                    break;
            }
            map.put("attributetype", attributetype);
            map.put("attusingmode", attusingmode);
            map.put("valueatribute", valueatribute);
            map.put("length", length);
            map.put("splitsignentry", splitsignentry);
            // Booleans are stored as text, and getIssortitemFields, getVouFiltersByCodeRule and
            // the ordering code test them with "true".equals.
            map.put("issortitem", issortitem + "");
            map.put("isvisable", isvisable + "");
            map.put("fixval", fixval);
            map.put("format", format);
            map.put("addchar", addchar);
            map.put("addstyle", addstyle);
            map.put("cutstyle", cutstyle);
            l.add(map);
        }
        return l;
    }

    /**
     * Splits an already sorted voucher array into runs of consecutive vouchers whose formatted
     * sort-item strings are equal; an empty array gives an empty list. Example: keys "A+", "A+",
     * "B+" give [[v1, v2], [v3]]. Equal keys that are not adjacent end up in separate groups, so
     * the input must be sorted by the sort items first.
     */
    public static List<List<DynamicObject>> getIssortitemvouchers(List<HashMap<String, String>> codeRuleEntryAttributes, DynamicObject[] voucherList) {
        //排序项相同的凭证进行分组装在一个list中，该list每个元素为一组排序项相同的凭证
        List<List<DynamicObject>> issortitemvouchers = new ArrayList<>();
        List<DynamicObject> l = new ArrayList<>();
        //根据排序项找到对应的编码规则对应的凭证字段名称
        List<Map<String, String>> issortitemFields = getIssortitemFields(codeRuleEntryAttributes, false);
        StringBuilder issortitemValues = new StringBuilder();
        for (int i = 0; i < voucherList.length; i++) {
            DynamicObject voucher = voucherList[i];
            //判断排序项的值是否相同，如果相同则放入同一个list。由于凭证已经排序过，所以相同的一定会排在一起
            //取这一次获取的排序项值和上一次获取的排序项的值
            String lastVoIssortitemValues = issortitemValues.toString();
            issortitemValues = new StringBuilder();
            for (Map<String, String> map : issortitemFields) {
                //将凭证排序项的值进行格式化(包含日期类型的格式化)
                String oneSortItemString = getOneSortItemString(map, getVoucherInfo(voucher, issortitemFields));
                issortitemValues.append(oneSortItemString).append("+");
            }
            // The first voucher always opens the first group, since it has no predecessor to
            // compare with.
            if (i == 0) {//第一个元素
                l.add(voucher);
            } else {
                if (lastVoIssortitemValues.equals(issortitemValues.toString())) {//排序项的值和上一次获取的一样,说明是同一组
                    l.add(voucher);
                } else {//排序项的值和上一次获取的值不一样，说明有新的一组
                    issortitemvouchers.add(l);
                    l = new ArrayList<>();
                    l.add(voucher);
                }
            }
            // The open group is added only here, so the final run is kept even when it is also the
            // first one.
            if (i == voucherList.length - 1) {//最后一个元素
                issortitemvouchers.add(l);
            }
        }
        return issortitemvouchers;
    }

    //根据编码规则对应凭证的字段名称,注意排序项通过选中的标记而不是属性来识别
    public static List<Map<String, String>> getIssortitemFields(List<HashMap<String, String>> codeRuleEntryAttributes, boolean isNotissortitem) {
        List<Map<String, String>> l = new ArrayList<>();
        for (HashMap<String, String> map : codeRuleEntryAttributes) {
            String issortitem = map.get("issortitem");
            if (!isNotissortitem) {
                if ("true".equals(issortitem)) {
                    l.add(map);
                }
            } else {
                String valueatribute = map.get("valueatribute");
                // The path is trimmed before the blank check, so when the flag is true every entry
                // must carry a non-null valueatribute.
                if (!StringUtils.isEmpty(valueatribute.trim())) {
                    l.add(map);
                }
            }
        }
        return l;
    }

    /**
     * 返回一个qFilter的list，qFilter即为排序项每一项的名字+对应的值，单据状态在addFilter中
     *
     * @param addFilter
     * @param codeRuleEntryAttributes
     * @param voucherInfo
     * @return
     */
    public static List<QFilter> getVouFiltersByCodeRule(QFilter addFilter, List<HashMap<String, String>> codeRuleEntryAttributes, Map<String, Object> voucherInfo) {
        // The list always starts with addFilter exactly as passed, followed by one equality filter
        // per qualifying sort item.
        List<QFilter> qs = new ArrayList<>();
        qs.add(addFilter);
        for (HashMap<String, String> map : codeRuleEntryAttributes) {
            String issortitem = map.get("issortitem");
            String attributetype = map.get("attributetype");
            // Only sort items of type 8 or 2 are tied to a voucher property. Other sort items,
            // such as fixed values, have nothing to filter on and are skipped.
            if ("true".equals(issortitem) && ("8".equals(attributetype) || "2".equals(attributetype))) {//只查出凭证字段属性的排序项
                //属性值或日期值
                String valueatribute = map.get("valueatribute");
                // The value is looked up in voucherInfo under the same path string used as the
                // filter field, so the map must be keyed by the untrimmed paths from the rule.
                QFilter q = new QFilter(valueatribute, "=", voucherInfo.get(valueatribute));

                qs.add(q);
            }
        }
        return qs;
    }

    public static DataSet queryVoucherDataset(Map<String, Object> map, List<HashMap<String, String>> codeRuleEntryAttributes, QFilter qFilter, int seletedFieldstype, int ordByFieldstype, int dateordertype) {
        //根据过滤条件查询凭证，查询结果未排序
        QFilter[] qfilters = getFilters(map, qFilter);
        String selectedField = getSelectedField(codeRuleEntryAttributes, 1);
        DataSet voucherDataSet = VoucherQueryUtils.queryDataSet(selectedField, qfilters, null, -1);
        // The raw query result is unsorted; the re-ordering here puts rows of one sort-item group
        // together and then orders them by serial text, which the sequence checks rely on.
        voucherDataSet = getOrderByVoucherDataSet(voucherDataSet, codeRuleEntryAttributes, dateordertype);
        return voucherDataSet;
    }

    public static DataSet getOrderByVoucherDataSet(DataSet voucherDataSet, List<HashMap<String, String>> codeRuleEntryAttributes, int dateordertype) {
        //取凭证号末段的流水号作为最后的排序字段
        int seriallenth = Integer.parseInt(codeRuleEntryAttributes.get(codeRuleEntryAttributes.size() - 1).get("length"));
        // serialno is text of fixed width, so text order matches numeric order whenever the
        // serials are zero padded to that width.
        voucherDataSet = voucherDataSet.addField("right(billno," + seriallenth + ")", "serialno");
        StringBuilder orderbyFields = new StringBuilder();
        //排序项按编码规则中的顺序加入排序字段，整段使用且以org开头的属性不参与排序
        for (HashMap<String, String> entrymap : codeRuleEntryAttributes) {
            String issortitem = entrymap.get("issortitem");
            if ("true".equals(issortitem)) {//排序项
                //属性值或日期值
                String valueatribute = entrymap.get("valueatribute").trim();
                //排序项属性字段按照编码规则的截取方式输出到排序字段中
                String attributetype = entrymap.get("attributetype");
                String attusingmode;
                String length;
                String substrfield;
                // Only types 2, 4 and 8 add order keys; sort items of other types have no property
                // to order by and are ignored here.
                switch (attributetype) {
                    case "2":
                        String format = entrymap.get("format");
                        // Date sort items are ordered by their text in the rule's own format.
                        // Example: with "yyyy", every voucher of one year sorts equal, so the
                        // later keys decide the order within that year.
                        String datefield = String.format("TO_CHAR(%s,'%s')", valueatribute, format);
                        voucherDataSet = voucherDataSet.addField(datefield, "orderdate");
                        orderbyFields.append("orderdate").append(",");
                        break;
                    case "4":
                    case "8":
                        //按照选择的截取方式截取出排序项的属性值
                        attusingmode = entrymap.get("attusingmode");
                        // When the whole value is not used, the order key is the same left or
                        // right cut that the number uses. Example: length 2 with cutstyle "true"
                        // orders "ABC" as "AB", so values that differ only outside the cut sort
                        // together.
                        if (!"3".equals(attusingmode)) {//使用方式不为整个属性段值
                            length = entrymap.get("length");
                            String cutstyle = entrymap.get("cutstyle");
                            if ("true".equals(cutstyle)) substrfield = String.format("left(%s,%s)", valueatribute, length);
                            else substrfield = String.format("right(%s,%s)", valueatribute, length);
                            // The computed column is named "order" plus the property path, keeping
                            // columns of different sort items distinct.
                            String orderField = String.format("order%s", valueatribute);
                            voucherDataSet = voucherDataSet.addField(substrfield, orderField);
                            orderbyFields.append(orderField).append(",");
                        } else {//使用方式为整个属性段值
                            // A whole value is ordered by the property itself, except for paths
                            // starting with "org", which are left out of the order entirely.
                            if (!valueatribute.startsWith("org")) orderbyFields.append(valueatribute).append(",");
                        }
                        break;
                }
            }
        }
        // dateordertype 1 adds the booked date, 2 the business date and 3 the submitter id before
        // the final serial key; any other value adds nothing.
        if (dateordertype == 1)
            orderbyFields.append("bookeddate").append(",");
        else if (dateordertype == 2)
            orderbyFields.append("bizdate").append(",");
        else if (dateordertype == 3)
            orderbyFields.append("submitter.id").append(",");
        orderbyFields.append("serialno");
        // Example: one date sort item and dateordertype 1 give the order keys orderdate,
        // bookeddate, serialno.
        return voucherDataSet.orderBy(orderbyFields.toString().split(","));
    }

    /**
     * 查询出所有的凭证
     *
     * @param map                     凭证的筛选条件
     * @param codeRuleEntryAttributes 编码规则
     * @param qFilter                 附加的过滤条件，可为空
     * @return
     */
    public static DynamicObject[] queryVoucher(Map<String, Object> map, List<HashMap<String, String>> codeRuleEntryAttributes, QFilter qFilter) {
        // Uses the same filters and field list as queryVoucherDataset, but loads full gl_voucher
        // objects sorted only by billno rather than by the rule's sort items.
        QFilter[] qfilters = getFilters(map, qFilter);
        String selectedField = getSelectedField(codeRuleEntryAttributes, 1);
        //按凭证号排序加载凭证
        return BusinessDataServiceHelper.load("gl_voucher", selectedField, qfilters, "billno");
    }

    /**
     * @Description: 保存调整后的凭证号及相关数据
     **/
    public static void saveVouchers(List<Object[]> paramList, DynamicObject[] vobks, String TXName) {
        try (TXHandle h = TX.requiresNew(TXName)) {
            try {
                String vosql = "update t_gl_voucher set fnumber=?, fmodifytime = now() where fid=?";
                // Only breakpoint rows whose fisadjust is '0' or '2' receive the new number, and
                // they are left at '2'; rows with any other value keep their current number.
                String bpssql = "update t_gl_voucherbreakpoint set fcurvoucherno=?, fisadjust='2', fmodifytime = now() where fvoucherid=? and (fisadjust='0' or fisadjust='2')";
                // An empty list skips every step, including the save of vobks.
                if (!paramList.isEmpty()) {
                    DB.executeBatch(DBRoute.of("gl"), vosql, paramList);
                    // Saved between the two batch updates inside the same handle, so a later
                    // failure rolls this save back together with the SQL changes.
                    SaveServiceHelper.save(vobks);
                    DB.executeBatch(DBRoute.of("gl"), bpssql, paramList);
                    //同步处理内部交易凭证的单据编号
                    asyncUpdateVchNo(paramList);
                    //启用多租户，跨账套编号同步，如果是来源组织则同步到目标组织，如果是目标组织，则需要回写所有的来源组织
                    if (MulTenantUtil.isOpenMulTenant()) {
                        // Runs last and only when multi-tenancy is on; failures while building or
                        // registering are thrown and mark this transaction for rollback, while
                        // rollback and commit failures of its session are only logged.
                        updateMulTenantVchNo(paramList);
                    }
                }
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Registers inter-company number adjustments through an asynchronous global EC session; this
     * is called only from saveVouchers, inside its transaction.
     */
    private static void asyncUpdateVchNo(List<Object[]> paramList) {
        // A null filter reads any single row, so the registration happens only when
        // ict_relacctrecord holds at least one record.
        DynamicObject dynObj = QueryServiceHelper.queryOne("ict_relacctrecord", "id", null);
        if (Objects.isNull(dynObj)) {
            return;
        }
        try {
            ECGlobalSession.begin("adjust_voucher", DBRoute.of("fi"), true);
            ECGlobalSession.setBusinessType("gl_voucher");
            // The business info is the list of voucher ids, taken from element 1 of each pair and
            // turned into strings.
            ECGlobalSession.setBusinessInfo(paramList.stream().map(v->String.valueOf(v[1])).collect(Collectors.toList()));
            ECGlobalSession.setAsync(true);
        } catch (Exception bde) {
            //已处于分布式事务中时忽略嵌套异常
            if (!(bde instanceof BeginDtxException && DtxErrorCodeConstants.NEST_DTX_ERROR.getErrorCode()
                    .equals(((BeginDtxException) bde).getErrorCode().getCode()))) {
                // Only the nested-transaction error from begin is swallowed; in that case the
                // session already begun keeps its tags and takes the registrations below. Every
                // other exception propagates, and saveVouchers then rolls back.
                throw bde;
            }
        }
        //分批注册，每批1000条
        Lists.partition(paramList, 1000).forEach(v -> {
            CommonParam param = new CommonParam();
            param.put("vchInfo", v);
            ECGlobalSession.register("fi", "ict", "IctVoucherNoAdjustService", param,
                    "adjust_voucher_ict_record");
        });
    }

    private static QFilter[] getFilters(Map<String, Object> map,QFilter qFilter) {
        // Each of orgId, booktype and period goes through String.valueOf and Long.parseLong, so a
        // missing key becomes "null" and throws NumberFormatException.
        QFilterBuilder qFilterBuilder = new QFilterBuilder()
                .addEqual("org", Long.valueOf(Long.parseLong(String.valueOf(map.get("orgId")))))//过滤待检查组织
                .addEqual("booktype", Long.valueOf(Long.parseLong(String.valueOf(map.get("booktype")))))
                .addEqual("period", Long.valueOf(Long.parseLong(String.valueOf(map.get("period")))));
        // The B, C, D status filter applies when condition is Boolean.TRUE or absent; any other
        // value, including false, drops it so that vouchers of every status are read.
        if (Boolean.TRUE.equals(map.get("condition"))||!map.containsKey("condition"))
            qFilterBuilder.addIn("billstatus", new String[]{"B", "C", "D"});//过滤单据状态
        if (qFilter != null) {
            // The caller's extra filter comes after the fixed ones and narrows them further.
            qFilterBuilder.add(qFilter);
        }
        return qFilterBuilder.toArray(new QFilter[0]);
    }

    private static String getSelectedField(List<HashMap<String, String>> codeRuleEntryAttributes, int seletedFieldstype) {
        // These base fields, including the aliases booktypeid and periodid, are always read; the
        // property path of each type 2, 4 or 8 entry is then appended.
        StringBuilder seletedFields = new StringBuilder("id,vouchertype,vouchertype.name,bizdate,bookeddate,billno,billstatus,submitter.id,org.id,sourcetype, booktype.id booktypeid , period.id periodid ");
        for (HashMap<String, String> attri : codeRuleEntryAttributes) {
            String attributetype = attri.get("attributetype");
            if (!"2".equals(attributetype) && !"4".equals(attributetype) && !"8".equals(attributetype)) {
                continue;
            }

            String valueatribute = attri.get("valueatribute");
            if (valueatribute != null && !"".equals(valueatribute.trim())) {
                if (seletedFieldstype == 1) {
                    // Mode 1 skips a path that already occurs anywhere in the list as a substring.
                    // Example: "bizdate" is in the base list, so it is not added a second time.
                    if (!seletedFields.toString().contains(valueatribute.trim())) {
                        seletedFields.append(",");
                        seletedFields.append(valueatribute.trim());
                    }
                } else {
                    // Other modes add the first path segment and then the full path, without
                    // duplicate checks. Example: "org.number" adds "org" and "org.number".
                    String[] s = valueatribute.split("\\.");
                    if (s.length > 1) {
                        seletedFields.append(",");
                        seletedFields.append(s[0]);
                    }
                    seletedFields.append(",");
                    seletedFields.append(valueatribute.trim());
                }
            }
        }
        return seletedFields.toString();
    }

    /**
     * @Description: 对凭证的某一个字段的格式化，按照编码规则，格式化为字符串
     **/
    public static String getOneSortItemString(Map<String, String> attributeMap, Map<String, Object> vocherinfo) {
        // Types 16, 64, 128 and any unknown type leave this empty, so the serial contributes
        // nothing here and resetBreakNumber appends it separately.
        String result = "";
        String attributetype = attributeMap.get("attributetype");
        switch (attributetype) {
            case "1": {//固定值
                // Type 1 emits format, which matches the length that getAttributeFromCodeRuleEntry
                // derived from it.
                result = attributeMap.get("format");
                break;
            }
            case "2": {//日期格式固定值
                String format = attributeMap.get("format");
                try {
                    String valueatribute = attributeMap.get("valueatribute");//属性值
                    // getDate returns null for a missing or non-Date value; Long.parseLong(null)
                    // then throws, and the failure surfaces as the date conversion exception
                    // below.
                    String date = getDate(valueatribute, vocherinfo);
                    SimpleDateFormat formatter = new SimpleDateFormat(format);
                    // SimpleDateFormat formats the millisecond value with the rule's pattern.
                    // Example: pattern "yyyy" yields the four-digit year of the voucher's date.
                    result = formatter.format(Long.parseLong(date));
                } catch (Exception e) {
                    throw new RuntimeException(ResManager.loadKDString("日期格式转换出现异常...", "GLBreakPointUtil_0", "fi-gl-common", new Object[0]), e);
                }
                break;
            }
            case "4"://流水号展示
            case "8": {//属性字段
                String attusingmode = attributeMap.get("attusingmode");//使用方式，3:整个属性段值
                String valueatribute = attributeMap.get("valueatribute");//属性

                String value = null;
                //凭证属性可能是日期类型，需要另行处理
                if (vocherinfo.get(valueatribute) instanceof Date) {
                    Date t = (Date) vocherinfo.get(valueatribute);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    value = sdf.format(t);
                } else {
                    // A missing value becomes "", which the padding below then fills entirely with
                    // addchar up to the rule length.
                    value = vocherinfo.get(valueatribute) != null ? String.valueOf(vocherinfo.get(valueatribute)) : "";
                }

                if ("3".equals(attusingmode)) {
                    result = value;//整个属性段值
                } else {//如果属性值长度小于 编码规则中的长度，根据编码规则中的补位字符和补位方式左补或右补正好一致的长度；如果属性值长度大于 编码规则中的长度，根据编码规则中的截取方式截取
                    String length = attributeMap.get("length");
                    // Padding example: length 4, value "12", addchar "0". addstyle "true" gives
                    // "1200"; otherwise the result is "0012".
                    if (value.length() < Integer.parseInt(length)) {
                        String addchar = attributeMap.get("addchar");//补位字符
                        int numOfaddchars = Integer.parseInt(length) - value.length();
                        StringBuilder add = new StringBuilder();
                        for (int j = 0; j < numOfaddchars; j++)
                            add.append(addchar);

                        String addstyle = attributeMap.get("addstyle");//补位方式
                        String addStr = add.toString();
                        if ("true".equals(addstyle))//左补或右补
                            result = value + addStr;
                        else
                            result = addStr + value;
                    } else if (value.length() > Integer.parseInt(length)) {
                        String cutstyle = attributeMap.get("cutstyle");
                        if ("true".equals(cutstyle)) {
                            result = value.substring(0, Integer.parseInt(length));
                        } else {
                            result = value.substring(value.length() - Integer.parseInt(length), value.length());
                        }
                    } else {
                        //如果属性值的长度等于编码规则中的长度，则凭证号中的值直接为属性值
                        result = value;
                    }
                }
                break;
            }
            case "16": {//流水号
                break;
            }
            case "64": {//公历年"yyyy"
                break;
            }
            case "128": {//公历月"MM"
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds a full number from the rule for one voucher, using the given serial, and returns
     * the number plus the serial's start index and length, all as strings.
     */
    public static Map<String, String> resetBreakNumber(String codeRuleId, String breaknumberSerial, Map<String, Object> vocherinfo) {
        Map<String, String> m = new HashMap<>();
        // The entries come through the per-thread cache, so calling this once per voucher does not
        // repeat the rule query within a thread.
        List<HashMap<String, String>> codeRuleEntryAttributes = getAttributeFromCodeRuleEntry(getCodeRuleEntry(codeRuleId));
        StringBuilder resetNumber = new StringBuilder();
        int indexOfSerial = 0;//流水号所在位置
        int lengthOfSerial = 0;//流水号长度
        for (int i = 0; i < codeRuleEntryAttributes.size(); i++) {
            HashMap<String, String> map = codeRuleEntryAttributes.get(i);
            String isvisable = map.get("isvisable");
            // Only entries whose isvisable is exactly "false" are left out, and a hidden entry
            // contributes neither text nor separator.
            if (!"false".equals(isvisable)) {//可视项
                // The separator goes before every visible entry except the first in rule order; if
                // entry 0 is hidden, entry 1 still gets its separator.
                if (i != 0) {
                    //分隔符需放在第二项之前
                    String splitsignentry = map.get("splitsignentry");//分隔符
                    if (!"".equals(splitsignentry.trim()))
                        resetNumber.append(splitsignentry);
                }
                //凭证号生成
                resetNumber.append(getOneSortItemString(map, vocherinfo));
                //记录流水号所在位置和长度
                if ("16".equals(map.get("attributetype"))) {//流水号
                    String seriallength = map.get("length");//流水号长度
                    indexOfSerial = resetNumber.length();//当前长度刚好为流水号的起始下标
                    lengthOfSerial = Integer.parseInt(seriallength);
                    //给断号的流水号补位
                    int numOfzeros = lengthOfSerial - breaknumberSerial.length();
                    for (int j = 0; j < numOfzeros; j++)
                        resetNumber.append("0");
                    resetNumber.append(breaknumberSerial);
                }
            }
        }
        // Without a visible type 16 entry, both index and length stay 0.
        m.put("resetNumber", resetNumber.toString());
        m.put("indexOfSerial", String.valueOf(indexOfSerial));
        m.put("lengthOfSerial", String.valueOf(lengthOfSerial));
        return m;
    }

    /**
     * The parameter holds a property path. Returns epoch milliseconds as text, or null when the
     * info map is null, the value is missing, or the value is not a Date.
     */
    private static String getDate(String attributetype, Map<String, Object> vocherinfo) {
        String propertyValue = null;
        if (vocherinfo != null && vocherinfo.get(attributetype) != null) {
            try {//todo:不同属性字段类型的处理
                // A non-Date value raises ClassCastException, which is caught here and turned into
                // null.
                propertyValue = String.valueOf(((Date) vocherinfo.get(attributetype)).getTime());
            } catch (Exception e) {
                return null;
            }
        }
        return propertyValue;
    }

    /**
     * Returns a code, a message and details: code "0" for gaps or mismatches, "1" for none, "2"
     * for not checked. The check runs only if the last rule entry is the serial. With both org and
     * period as sort items, each voucher's serial is compared with its predecessor; otherwise, and
     * only when isNoneBreak is true, stored break numbers are compared with each group's serial
     * range.
     */
    public static String[] checkConsistent(String coderuleid, List<HashMap<String, String>> codeRuleEntryAttributes,
                                           Map<String, Object> paramMap, int dateordertype, boolean isNoneBreak) {
        // result[2] stays null unless there is a gap, a mismatch or a duplicate to list.
        String[] result = new String[3];//0:检查结果（0:存在断号 1:不存在断号 2:不检查） 1:提示信息 2:断号的具体信息
        boolean sortbyorg = false;
        boolean sortbyperiod = false;
        for (int i = 0; i < codeRuleEntryAttributes.size(); i++) {
            HashMap<String, String> codeRuleEntryMap = codeRuleEntryAttributes.get(i);
            String issortitem = codeRuleEntryMap.get("issortitem");
            String valueatribute = codeRuleEntryMap.get("valueatribute");
            // valueatribute is read for every entry, so it must be non-null; a prefix of "org." or
            // "period." marks numbering per organization or per period.
            if ("true".equals(issortitem) && valueatribute.startsWith("org.")) {
                sortbyorg = true;
            }
            if ("true".equals(issortitem) && valueatribute.startsWith("period.")) {
                sortbyperiod = true;
            }
            //流水号的位置判断
            String attributetype = codeRuleEntryMap.get("attributetype");
            // The serial test happens only at the last entry, so the loop has already collected
            // both flags before it can return.
            if (i == codeRuleEntryAttributes.size() - 1 && !"16".equals(attributetype)) {
                result[0] = "2";
                result[1] = ResManager.loadKDString("流水号不在编码最后段，不检查断号。", "GLBreakPointUtil_1", "fi-gl-common", new Object[0]);
                return result;
            }
        }

        if (sortbyorg && sortbyperiod) {
            //注意：一定是按组织+期间分别检查断号的，不能按凭证字段对应的值进行是否相等的比较，即不能比较类似组织+期间+自定义属性值的排序
            DataSet voucherDataset = queryVoucherDataset(paramMap, codeRuleEntryAttributes, null, 1, 1, dateordertype); //seletedFieldstype 1：所有，2：排序项的
            try {
                List<Map<String, String>> issortitemFields = getIssortitemFields(codeRuleEntryAttributes, false);//注意：凭证排序的字段只和编码规则排序项对应属性有关
                // The true flag picks every entry with a property path; those values are copied
                // from each row into voucherinfo for formatting.
                List<Map<String, String>> issortitemTrueFields = getIssortitemFields(codeRuleEntryAttributes, true);//注意：凭证排序的字段只和编码规则排序项对应属性有关
                StringBuilder issortitemValues = new StringBuilder();//注意：凭证排序的字段只和编码规则排序项对应属性有关
                Row row = null;
                Map<String, Object> voucherinfo = null;
                Map<String, String> m = null;
                String templateNumber = null;
                String number = null;
                boolean ismatch = false;
                int lastSerialNum = 0;//流水号
                // "*" marks that no voucher of the current group has been seen yet, which selects
                // getBreakNum for the first gap instead of generateRange.
                String lastNumber = "*";//上张凭证号
                String lastTypeName = "";//上张凭证字号
                Long lastVoucherId = 0L;
                String typeName = null;
                StringBuilder unmatchSb = new StringBuilder();
                StringBuilder breakSb = new StringBuilder();
                //记录重复的凭证号
                Set<String> vchNumbers = new TreeSet<>();
                while (voucherDataset.hasNext()) {//凭证遍历
                    row = voucherDataset.next();
                    Long voucherId = row.getLong("id");
                    //判断排序项的值是否相同，如果相同则放入同一个list。由于凭证已经排序过，所以相同的一定会排在一起
                    //取这一次获取的排序项值和上一次获取的排序项的值
                    String lastVoIssortitemValues = issortitemValues.toString();
                    issortitemValues = new StringBuilder();
                    //按照编码规则排序项顺序生成字符串
                    typeName = row.getString("vouchertype.name");
                    voucherinfo = new HashMap<>(issortitemTrueFields.size());
                    for (Map<String, String> map : issortitemTrueFields){
                        String field = map.get("valueatribute");
                        // Keys are the property paths themselves, so the row must carry columns of
                        // those names, which getSelectedField adds in mode 1.
                        voucherinfo.put(field, row.get(field));
                    }
                    for (Map<String, String> map : issortitemFields) {
                        //将凭证排序项的值进行格式化(包含日期类型的格式化)
                        String oneSortItemString = getOneSortItemString(map, voucherinfo);
                        issortitemValues.append(oneSortItemString).append("+");
                    }
                    // A change of key resets the expectations, so each group must start at serial
                    // 1. Example: keys "2024+01+" then "2024+02+" restart from lastSerialNum 0.
                    if (!lastVoIssortitemValues.isEmpty() && !issortitemValues.toString().equals(lastVoIssortitemValues)) {//排序项的值发生了变化，说明换组了，不和上一组连号
                        lastNumber = "*";
                        lastSerialNum = 0;
                        lastTypeName = "";
                    }

                    // The serial "1" only fills the serial slot; isMatchCodeRule ignores those
                    // characters.
                    m = resetBreakNumber(coderuleid, "1", voucherinfo);
                    templateNumber = m.get("resetNumber");
                    number = row.getString("billno");
                    ismatch = isMatchCodeRule(number, templateNumber, Integer.parseInt(m.get("indexOfSerial")), Integer.parseInt(m.get("lengthOfSerial")));
                    if (ismatch) {
                        int indexOfSerial = Integer.parseInt(m.get("indexOfSerial"));
                        int lengthOfSerial = Integer.parseInt(m.get("lengthOfSerial"));
                        // Example: serials 1, 2, 4 in one group. At 4, lastSerialNum is 2, and 4
                        // != 3 marks a gap.
                        int serialNum = Integer.parseInt(number.substring(indexOfSerial, indexOfSerial + lengthOfSerial));
                        if (serialNum != lastSerialNum + 1) {
                            result[0] = "0";
                            result[1] = ResManager.loadKDString("存在断号", "GLBreakPointUtil_5", "fi-gl-common", new Object[0]);
                            // With a date order, the first gap fixes the message and the rest of
                            // the row is skipped. continue also skips the update of lastSerialNum
                            // below, so the next row is compared with the last voucher that stayed
                            // in sequence.
                            if (dateordertype != 0) {
                                //按日期顺序检查时只记录存在断号
                                if (breakSb.length() == 0) {//第一个组织
                                    breakSb.append(result[1]);
                                }
                                continue;
                            }

                            //跳出条件：断号字符超过3w
                            if (breakSb.length() > 3 * 10000) {
                                breakSb.append("\n").append("...");
                                break;
                            }

                            //相同凭证号和流水断号比较，有重复，记录下系统有重复凭证号的情况
                            if (lastNumber.equals(number)) {
                                vchNumbers.add(number);
                                continue;
                            }

                            String breakNumberStr = null;
                            // The first voucher of a group did not start at serial 1, so only its
                            // own number is used to describe the gap.
                            if (lastNumber.equals("*")) {
                                String breakNum = number;
                                breakNumberStr = GLBreakPointHelper.getBreakNum(breakNum);
                            } else {
                                // Between two vouchers, the missing numbers are built from both
                                // numbers; several missing numbers are shown as first - last, a
                                // single one as itself.
                                List<String> breakNumbers = GLBreakPointHelper.generateRange(lastNumber, number);
                                if (breakNumbers.size() > 1) {
                                    breakNumberStr = breakNumbers.get(0) + " - " + breakNumbers.get(breakNumbers.size() - 1);
                                } else {
                                    breakNumberStr = breakNumbers.get(0);
                                }
                            }
                            if (breakNumberStr.length() > 0) {
                                // The voucher type name of the row that ends the gap prefixes the
                                // entry.
                                breakNumberStr = typeName + " : " + breakNumberStr;
                            }
                            // The organization header is written once, before the first listed
                            // gap.
                            if (breakSb.length() == 0) {//第一个组织
                                String orgName = String.valueOf(paramMap.get("orgName"));
                                breakSb.append(orgName).append(ResManager.loadKDString("下列凭证号存在断号：", "GLBreakPointUtil_8", "fi-gl-common", new Object[0])).append("\n");
                                breakSb.append(breakNumberStr);
                            } else {//不是第一个组织了，则添加 ,
                                if (breakSb.length() > 3 * 10000) {
                                    breakSb.append("\n").append("...");
                                    break;
                                }
                                breakSb.append(MultiLangPunc.comma()).append(breakNumberStr);
                            }
                        }
                        // Updated only for numbers that match the rule, so mismatched numbers
                        // never move the expected sequence.
                        lastSerialNum = serialNum;
                        lastNumber = number;
                        lastTypeName = typeName;
                        lastVoucherId = voucherId;
                    } else {
                        // A mismatch is collected separately and overwrites the message; the
                        // sequence state for the group is unchanged.
                        result[0] = "0";
                        result[1] = ResManager.loadKDString("存在断号,有凭证号不满足编码规则", "GLBreakPointUtil_3", "fi-gl-common", new Object[0]);
                        if (unmatchSb.length() == 0) {//第一个组织
                            String orgName = String.valueOf(paramMap.get("orgName"));
                            unmatchSb.append(orgName).append(ResManager.loadKDString("下列凭证号不满足编码规则：", "GLBreakPointUtil_4", "fi-gl-common", new Object[0])).append("\n");
                            unmatchSb.append(number);
                        } else {//不是第一个组织了，则添加 ,
                            if (unmatchSb.length() > 3 * 10000) {
                                //允许字符串超过3w时，后续没有必要检查，直接追加 ...就行了
                                unmatchSb.append("\n").append("...");
                                break;
                            }
                            unmatchSb.append(MultiLangPunc.comma()).append(number);
                        }
                    }
                }

                boolean exceptionFlag = false;//标识是否存在断号、格式不匹配或重复号码
                // Duplicates alone also count as a problem, even without gaps or mismatches.
                if (breakSb.length() > 0 || unmatchSb.length() > 0 || CollectionUtils.isNotEmpty(vchNumbers)) {//存在断号、不匹配或重复号码
                    exceptionFlag = true;//有异常
                } else {
                    result[0] = "1";
                    result[1] = ResManager.loadKDString("当前期间不存在断号", "GLBreakPointUtil_7", "fi-gl-common", new Object[0]);
                }

                //汇总断号、不匹配和重复号码信息
                if (exceptionFlag) {
                    String lineSeparator = "\n";
                    if (breakSb.length() > 0)
                        breakSb.append(lineSeparator);
                    if (unmatchSb.length() > 0)
                        unmatchSb.append(lineSeparator);
                    if (CollectionUtils.isNotEmpty(vchNumbers)) {
                        //重复凭证号提示
                        String orgName = String.valueOf(paramMap.get("orgName"));
                        String tips = ResManager.loadKDString("下列凭证号存在重复： ", "GLBreakPointUtil_12", "fi-gl-common", new Object[0]);
                        // Duplicates are listed after the gaps in the same builder, before the
                        // mismatches are appended.
                        breakSb.append(orgName).append(tips).append(String.join(",", vchNumbers)).append(lineSeparator);
                        vchNumbers.clear();
                    }
                    // The details read gaps, then duplicates, then mismatches, each block ending
                    // with a line break.
                    result[2] = breakSb.append(unmatchSb).toString();
                }
            } finally {
                // The dataset is closed on every path, including the early loop exits and
                // exceptions.
                if (voucherDataset != null)
                    voucherDataset.close();
            }
        } else {
            //允许断号时不检查
            if (!isNoneBreak) {
                result[0] = "2";
                result[1] = ResManager.loadKDString("当前编码规则允许断号，且流水号依据中不包含组织和期间，不检查断号。", "GLBreakPointUtil_2", "fi-gl-common", new Object[0]);
                return result;
            }
            List<Map<String, String>> issortitemFields = getIssortitemFields(codeRuleEntryAttributes, false);//注意：凭证排序的字段只和编码规则排序项对应属性有关
            List<Map<String, String>> issortitemTrueFields = getIssortitemFields(codeRuleEntryAttributes, true);//注意：凭证排序的字段只和编码规则排序项对应属性有关
            StringBuilder breakSb = new StringBuilder();
            StringBuilder unmatchSb = new StringBuilder();
            boolean isBreak = false;
            String sortItemValue = null;
            String lastSortItemValue = null;
            // One entry per sort-item key holds the stored break numbers for that key and the
            // lowest and highest serial seen, with 0 meaning none yet.
            Map<String, VoucherIntermitNOInfo> sortItemKeyBreakNosMap = new HashMap<>();
            DataSet voucherDataset = queryVoucherDataset(paramMap, codeRuleEntryAttributes, null, 1, 1, dateordertype); //seletedFieldstype 1：所有，2：排序项的
            try {
                Map<String, Object> voucherinfo = null;
                Row row = null;
                Map<String, String> resetNumMap = null;
                String templateNumber = null;
                String number = null;
                int lastSerialNum = 0;
                while (voucherDataset.hasNext()) {//凭证遍历
                    row = voucherDataset.next();
                    voucherinfo = getVoucherInfo(issortitemTrueFields, row);
                    //注意：凭证排序的字段只和编码规则排序项对应属性有关
                    sortItemValue = getSortitemvalue(issortitemFields, voucherinfo);
                    VoucherIntermitNOInfo noInfo = sortItemKeyBreakNosMap.get(sortItemValue);
                    if (noInfo == null) {
                        // Stored break numbers are queried only the first time a key appears, then
                        // reused for every later row of that key.
                        noInfo = new VoucherIntermitNOInfo(getBreakNos(coderuleid, sortItemValue), 0L, 0L);
                        sortItemKeyBreakNosMap.put(sortItemValue, noInfo);
                    }
                    resetNumMap = resetBreakNumber(coderuleid, "1", voucherinfo);
                    templateNumber = resetNumMap.get("resetNumber");
                    number = row.getString("billno");
                    boolean ismatch = isMatchCodeRule(number, templateNumber, Integer.parseInt(resetNumMap.get("indexOfSerial")), Integer.parseInt(resetNumMap.get("lengthOfSerial")));
                    if (ismatch) {
                        int indexOfSerial = Integer.parseInt(resetNumMap.get("indexOfSerial"));
                        int lengthOfSerial = Integer.parseInt(resetNumMap.get("lengthOfSerial"));
                        int serialNum = Integer.parseInt(number.substring(indexOfSerial, indexOfSerial + lengthOfSerial));
                        // In this branch a change of key only resets lastSerialNum; no gap is
                        // inferred from consecutive serials.
                        if (lastSortItemValue == null) {
                            lastSortItemValue = sortItemValue;
                            lastSerialNum = serialNum;
                        } else if (!lastSortItemValue.equals(sortItemValue)) {
                            lastSerialNum = serialNum;
                        } else {
                            // With a date order, a serial lower than its predecessor in the same
                            // group means the numbering does not follow that order and is reported
                            // as a break; with dateordertype 0, order is not judged.
                            if (dateordertype != 0 && lastSerialNum > serialNum) {//按日期检查时
                                isBreak = true;
                            }
                            lastSerialNum = serialNum;
                        }
                        // 0 is the unset marker, so a serial of 0 never fixes the minimum and is
                        // replaced by the next serial seen.
                        if (noInfo.getMinserial() == 0 || noInfo.getMinserial() > serialNum)
                            noInfo.setMinserial(serialNum);
                        if (noInfo.getMaxserial() == 0 || noInfo.getMaxserial() < serialNum) {
                            noInfo.setMaxserial(serialNum);
                        }
                    } else {
                        result[0] = "0";
                        isBreak = true;
                        result[1] = ResManager.loadKDString("存在断号,有凭证号不满足编码规则", "GLBreakPointUtil_3", "fi-gl-common", new Object[0]);
                        row.getLong("id");
                        if (unmatchSb.length() == 0) {//第一个组织
                            String orgName = String.valueOf(paramMap.get("orgName"));
                            unmatchSb.append(orgName).append(ResManager.loadKDString("下列凭证号不满足编码规则：", "GLBreakPointUtil_4", "fi-gl-common", new Object[0])).append("\n");
                            unmatchSb.append(number);
                        } else {//不是第一个组织了，则添加 ,
                            if (unmatchSb.length() > 3 * 10000) {
                                //允许字符串超过3w时，后续没有必要检查，直接追加 ...就行了
                                unmatchSb.append("\n").append("...");
                                break;
                            }
                            unmatchSb.append(MultiLangPunc.comma()).append(number);
                        }
                    }
                }
            } finally {
                if (voucherDataset != null)
                    voucherDataset.close();
            }
            // A stored break number counts as a gap only if its group had at least one matching
            // voucher and the number lies below the highest serial used. Example: max 12 and
            // stored [5, 15]: 5 is reported, 15 is not.
            for (Map.Entry<String, VoucherIntermitNOInfo> entry : sortItemKeyBreakNosMap.entrySet()) {
                VoucherIntermitNOInfo info = entry.getValue();
                Queue<Long> breakNos = info.getBreakNos();
                for (Long breakNo : breakNos) {
                    if (info.getMinserial() != 0) {
                        if (breakNo < info.getMaxserial()) {//流水号断号
                            result[0] = "0";
                            isBreak = true;
                            result[1] = ResManager.loadKDString("存在断号", "GLBreakPointUtil_5", "fi-gl-common", new Object[0]);
                            if (breakSb.length() == 0) {//第一个组织
                                String orgName = String.valueOf(paramMap.get("orgName"));
                                breakSb.append(orgName).append(ResManager.loadKDString("存在以下流水号断号：", "GLBreakPointUtil_6", "fi-gl-common", new Object[0])).append("\n").append(breakNo);
                            } else {//不是第一个组织了，则添加 ,
                                // This break leaves only the current group's loop; the other
                                // groups still append to breakSb.
                                if (breakSb.length() > 3 * 10000) {
                                    breakSb.append("\n").append("...");
                                    break;
                                }
                                breakSb.append(MultiLangPunc.comma()).append(breakNo);
                            }
                        }
                    }
                }
            }

            // With dateordertype 0, the outcome follows the collected text. Otherwise it follows
            // isBreak, and result[2] is never filled.
            if (dateordertype == 0) {
                if (breakSb.length() > 0 || unmatchSb.length() > 0) {
                    if (breakSb.length() > 0)
                        breakSb.append("\n");
                    if (unmatchSb.length() > 0)
                        unmatchSb.append("\n");
                    result[2] = breakSb.append(unmatchSb).toString();
                } else {
                    result[0] = "1";
                    result[1] = ResManager.loadKDString("当前期间不存在断号", "GLBreakPointUtil_7", "fi-gl-common", new Object[0]);
                }
            } else {
                if (isBreak) {
                    result[0] = "0";
                    result[1] = ResManager.loadKDString("存在断号", "GLBreakPointUtil_5", "fi-gl-common", new Object[0]);
                } else {
                    result[0] = "1";
                    result[1] = ResManager.loadKDString("当前期间不存在断号", "GLBreakPointUtil_7", "fi-gl-common", new Object[0]);

                }
            }
        }
        return result;
    }

    /**
     * Maps each property path to the voucher's value under the full path, the key form
     * getOneSortItemString reads.
     */
    public static Map<String, Object> getVoucherInfo(DynamicObject voucher, List<Map<String, String>> issortitemFields) {
        Map<String, Object> m = new HashMap<>(issortitemFields.size());
        for (Map<String, String> map : issortitemFields){
            String field = map.get("valueatribute");
            m.put(field, voucher.get(field));
        }
        return m;
    }

    /**
     * Uses only the first path segment as both key and property. Example: "org.number" reads
     * "org", so the values are the referenced objects rather than their fields.
     */
    public static Map<String, Object> getVoucherPropValue(DynamicObject voucher, List<Map<String, String>> issortitemFields) {
        Map<String, Object> m = new HashMap<>(issortitemFields.size());
        for (Map<String, String> map : issortitemFields){
            String field = map.get("valueatribute").split("\\.")[0];
            m.put(field, voucher.get(field));
        }
        return m;
    }


    /**
     * Same mapping as the voucher overload, but reads columns of a query Row by name.
     */
    public static Map<String, Object> getVoucherInfo(List<Map<String, String>> issortitemTrueFields, Row row) {
        Map<String, Object> info = new HashMap<>(1);
        for (Map<String, String> fieldmap : issortitemTrueFields) {
            String field = fieldmap.get("valueatribute");
            info.put(field, row.get(field));
        }
        return info;
    }

    /**
     * Reads the stored break serials for one rule and sort-item key from the sys database, in
     * ascending order, as a LinkedList queue; the queue is empty when no rows exist.
     */
    public static Queue<Long> getBreakNos(String coderuleid, String sortItemValue) {
        return DB.query(DBRoute.of("sys"), "select fserial from T_CR_IntermitNO where fcoderuleid=? and fsortitemvalue=? order by fserial",
                new Object[]{coderuleid, sortItemValue}, new ResultSetHandler<Queue<Long>>() {
                    @Override
                    public Queue<Long> handle(ResultSet rs) throws Exception {
                        Queue<Long> list = new LinkedList<>();
                        while (rs.next()) {
                            list.add(rs.getLong("fserial"));
                        }
                        return list;
                    }
                });
    }
    /**
     * Example: formatted values "2024" and "01" give "2024_split_01". An empty result becomes
     * "_split_", so the key is never empty.
     */
    public static String getSortitemvalue(List<Map<String, String>> issortitemFields, Map<String, Object> voucherInfo) {
        StringBuilder issortitemValues = new StringBuilder();
        for (Map<String, String> fieldmap : issortitemFields) {
            if (issortitemValues.length() != 0)
                issortitemValues.append("_split_");
            //各排序项格式化后的值以_split_连接
            issortitemValues.append(getOneSortItemString(fieldmap, voucherInfo));
        }

        String issortitemvalue = issortitemValues.toString();
        if (StringUtils.isEmpty(issortitemvalue))
            issortitemvalue = "_split_";
        return issortitemvalue;
    }


    /**
     * 系统启用多租户后的凭证单据编号同步。
     * 凭证编号回写组织更改数据，如果是来源组织直接同步目标组织，如果是目标组织，则同步所有来源组织。
     *
     * @param paramList
     */
    private static void updateMulTenantVchNo(List<Object[]> paramList) {
        // Synchronization runs only in the main tenant; in any other tenant nothing is done.
        boolean mainTenant = MulTenantUtil.isMainTenant();
        if (mainTenant) {
            //凭证ids
            Map<Long, String> idToNumberMap = new HashMap<>(paramList.size());
            // The key is element 1 and the value element 0, cast to Long and String, so paramList
            // must hold those types; a repeated id keeps the last number.
            paramList.forEach(params -> idToNumberMap.put((Long) params[1], (String) params[0]));

            //同步租户间凭证映射关系
            Map<Long, VoucherSynRelationVO> synVoucherRelationMap = VoucherIntegrationUtil.getSynVoucherRelationVO(idToNumberMap.keySet());
            // Only vouchers with a cross-tenant relation are written back, so without relations no
            // session is opened.
            if (synVoucherRelationMap.isEmpty()) {
                //没有映射关系，表示没有需要回写的数据。
                return;
            }

            //事务
            ECSession ecSession = DtxFactory.createEC("voucher_integration");
            ecSession.setDbRoute(DBRoute.of("fi"));
            try {
                //设置业务类型
                ecSession.setBusinessType("integration");
                //设置事务参数当前凭证ids
                ecSession.setBusinessInfo(idToNumberMap.keySet().stream().map(String::valueOf).collect(Collectors.toList()));
                // The session begins only after its type and business info are set.
                ecSession.begin(true);

                //构建映射关系 key:tenant,id编号
                Table<TenantKey, Long, String> billNoTable = HashBasedTable.create();
                synVoucherRelationMap.forEach((voucherId, voucherSynRelationVO) -> {
                    CtsyTenant tenant = voucherSynRelationVO.getRelationVchTenant();
                    TenantKey tenantKey = MulTenantUtil.getTenantKey(tenant);
                    long relationVchId = voucherSynRelationVO.getRelationVchId();
                    String billNo = idToNumberMap.get(voucherId);
                    billNoTable.put(tenantKey, relationVchId, billNo);
                });

                billNoTable.rowMap().forEach((tenantKey, billNoMap) -> {
                    //id,编号映射关系
                    VoucherSynBillNoParam voucherSynBillNoParam = new VoucherSynBillNoParam(billNoMap, tenantKey);
                    ecSession.register("fi", "gl", "DtxVoucherSynBillNoService", voucherSynBillNoParam);
                });
            } catch (Throwable throwable) {
                // Any failure while building or registering rolls the session back and is thrown
                // on; a failure of the rollback itself is only logged.
                try {
                    // 凭证数据的回写抛出异常，就会触发TCC事务的回滚。
                    ecSession.rollback();
                } catch (Exception exception) {
                    logger.error("tcc rollback error.", exception);
                }
                throw throwable;
            }
            // commit is called only when building and registering succeeded, and its failure is
            // logged rather than thrown, so saveVouchers does not roll back because of it.
            try {
                ecSession.commit();
            } catch (Exception exception) {
                logger.error("tcc commit error.", exception);
            }
            synVoucherRelationMap.forEach((voucherId, voucherSynRelationVO) -> {
            });
        }
    }

}
