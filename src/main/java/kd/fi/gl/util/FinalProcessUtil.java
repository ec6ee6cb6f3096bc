/*
 * Helpers for period-end scheme entities such as gl_autotrans and gl_voucheramortacheme. They
 * expand assist-item value lists into a Cartesian product and guard that expansion against an
 * oversized result. They check whether chosen comassist values point at records whose isleaf is
 * false, and build localized messages that prefix text with organization, book and scheme. The
 * value helpers chain getComAssistValueIds into getValueId, and the entity-based message helpers
 * resolve book and bill-number field keys from the entity name before delegating to the
 * four-string formatMessage. Voucher existence checks query gl_voucherrelation by source scheme
 * id.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.MultiLangPunc;
import kd.fi.gl.autotrans.FinalProcessAssgrp;

public class FinalProcessUtil {

    /**
     * Property name looked up on referenced base-data types; a comassist field is only checked
     * when its type has this property with a non-blank alias.
     */
    private static final String IS_LEAF = "isleaf";


    /**
     * 对多个集合求笛卡尔积，如果某个集合为空视为以 0 代替
     * @param lists 集合列表
     * @return 笛卡尔积
     */
    public static List<List<Object>> getCartesianProduct(List<List<Object>> lists) {
        // Builds the product one input list at a time, so resultLists always holds every
        // combination of the lists seen so far; an empty list of lists returns an empty result.
        List<List<Object>> resultLists = new ArrayList<>(8);
        for (List<Object> list : lists) {
            List<List<Object>> tempLists = new ArrayList<>(8);
            // The first list seeds single-element combinations; an empty first list seeds one [0L]
            // so later lists still have something to extend.
            if (CollectionUtils.isEmpty(resultLists)) {
                if (CollectionUtils.isEmpty(list)) {
                    tempLists.add(Stream.of(0L).collect(Collectors.toList()));
                } else {
                    for (Object value : list) {
                        tempLists.add(Stream.of(value).collect(Collectors.toList()));
                    }
                }
            } else {
                if (CollectionUtils.isNotEmpty(list)) {
                    // The new value is the outer loop, so combinations are grouped by the latest
                    // list's value: [[a,b],[],[x,y]] yields [a,0,x], [b,0,x], [a,0,y], [b,0,y].
                    for (Object value : list) {
                        for (List<Object> resultList : resultLists) {
                            tempLists.add(Stream.concat(resultList.stream(), Stream.of(value)).collect(Collectors.toList()));
                        }
                    }
                } else {
                    // An empty later list appends 0L to every combination instead of wiping the
                    // product out, so it counts as a single slot.
                    for (List<Object> resultList : resultLists) {
                        tempLists.add(Stream.concat(resultList.stream(), Stream.of(0L)).collect(Collectors.toList()));
                    }
                }
            }
            // Each pass builds fresh lists, so combinations from earlier passes are never mutated.
            resultLists = tempLists;
        }
        return resultLists;
    }


    public static boolean isComAssistExistsNoLeaf(ExtendedDataEntity dataEntity) {
        // Only fields whose name starts with comassist are scanned; every other field of the
        // entity is ignored.
        List<IDataEntityProperty> comAssistPropList = ((MainEntityType) dataEntity.getDataEntity().getDataEntityType()).getAllFields().values().stream().filter(prop -> prop.getName().startsWith("comassist")).collect(Collectors.toList());
        // Stays false when no comassist field qualifies or when none of their selected ids hit a
        // record with isleaf false.
        boolean exists = Boolean.FALSE;
        for (IDataEntityProperty comAssistProp : comAssistPropList) {
            String comAssistKey = comAssistProp.getName();
            // MulBasedataProp is tested first so multi-select fields read their values as a
            // collection; other base-data fields fall to the single-value branch below.
            if (comAssistProp instanceof MulBasedataProp) {
                // Only referenced types that have an isleaf property with a non-blank alias are
                // queried, so the isleaf filter below has a field to match.
                if (((MulBasedataProp) comAssistProp).getComplexType().getProperties().stream().anyMatch(prop -> IS_LEAF.equals(prop.getName())) && StringUtils.isNotBlank(((IDataEntityProperty) ((MulBasedataProp) comAssistProp).getComplexType().getProperties().get(IS_LEAF)).getAlias())) {
                    Set<Long> comAssistValueIdSet = getComAssistValueIds(dataEntity, comAssistKey, Boolean.TRUE);
                    if (CollectionUtils.isNotEmpty(comAssistValueIdSet)) {
                        List<QFilter> filterList = new ArrayList<>(8);
                        filterList.add(new QFilter("id", "in", comAssistValueIdSet));
                        filterList.add(new QFilter(IS_LEAF, "=", Boolean.FALSE));
                        String entityId = ((MulBasedataProp) comAssistProp).getBaseEntityId();
                        // One exists query per field, true when any chosen id in the referenced
                        // entity has isleaf false; the loop breaks on the first hit, so later
                        // fields are not queried.
                        exists = QueryServiceHelper.exists(entityId, filterList.toArray(new QFilter[0]));
                        if (exists) {
                            break;
                        }
                    }
                }
            } else if (comAssistProp instanceof BasedataProp && ((BasedataProp) comAssistProp).getComplexType().getProperties().stream().anyMatch(prop -> IS_LEAF.equals(prop.getName())) && StringUtils.isNotBlank(((IDataEntityProperty) ((BasedataProp) comAssistProp).getComplexType().getProperties().get(IS_LEAF)).getAlias())) {
                // Same check for single-select base-data fields, which read key plus _id instead
                // of a multi-select collection.
                Set<Long> comAssistValueIdSet = getComAssistValueIds(dataEntity, comAssistKey, Boolean.FALSE);
                if (CollectionUtils.isNotEmpty(comAssistValueIdSet)) {
                    List<QFilter> filterList = new ArrayList<>(8);
                    filterList.add(new QFilter("id", "in", comAssistValueIdSet));
                    filterList.add(new QFilter(IS_LEAF, "=", Boolean.FALSE));
                    String entityId = ((BasedataProp) comAssistProp).getBaseEntityId();
                    exists = QueryServiceHelper.exists(entityId, filterList.toArray(new QFilter[0]));
                    if (exists) {
                        break;
                    }
                }
            }
        }
        return exists;
    }


    /**
     * 获取辅助核算项的值
     * @param dataEntity 实体
     * @param key 核算项字段key
     * @param isMulSelect 是否多选字段
     */
    public static Set<Long> getComAssistValueIds(ExtendedDataEntity dataEntity, String key, boolean isMulSelect) {
        // Returns an empty set, never null, for keys outside the comassist family or when no rows
        // are found.
        Set<Long> comAssistValIdSet = new HashSet<>(8);
        if (!key.startsWith("comassist")) {
            return comAssistValIdSet;
        }
        DynamicObjectCollection entry = null;
        // Where the values live depends on the entity: gl_voucheramortacheme splits by key suffix,
        // gl_autotrans reads its entry rows, and any other entity reads the header.
        switch (dataEntity.getDataEntity().getDataEntityType().getName()) {
            case "gl_voucheramortacheme":
                // A key ending in dest is read from every destaccounts row and one ending in
                // target from every targetaccounts row; other keys are read from the header and
                // leave entry null, so the null check below ends the case.
                if (key.endsWith("dest")) {
                    entry = (DynamicObjectCollection) dataEntity.getValue("destaccounts");
                } else if (key.endsWith("target")) {
                    entry = (DynamicObjectCollection) dataEntity.getValue("targetaccounts");
                } else {
                    comAssistValIdSet.addAll(getValueId(dataEntity.getDataEntity(), key, isMulSelect));
                }
                if (entry == null) {
                    break;
                }
                for (DynamicObject dynamicObject : entry) {
                    comAssistValIdSet.addAll(getValueId(dynamicObject, key, isMulSelect));
                }
                break;
            case "gl_autotrans":
                // Values are unioned across all autotransentry rows, so repeated ids collapse in
                // the set.
                entry = (DynamicObjectCollection) dataEntity.getValue("autotransentry");
                if (entry == null) {
                    break;
                }
                for (DynamicObject dynamicObject : entry) {
                    comAssistValIdSet.addAll(getValueId(dynamicObject, key, isMulSelect));
                }
                break;
            default:
                comAssistValIdSet.addAll(getValueId(dataEntity.getDataEntity(), key, isMulSelect));
                break;
        }
        return comAssistValIdSet;
    }

    public static Set<Long> getValueId(DynamicObject dynamicObject, String key, boolean isMulSelect) {
        Set<Long> valueIdSet = new HashSet<>(8);
        // Multi-select fields are collections whose rows carry the referenced id in
        // fbasedataid_id; single-select fields expose it as key plus _id, e.g. comassist1_id.
        if (isMulSelect) {
            DynamicObjectCollection comAssistDyns = dynamicObject.getDynamicObjectCollection(key);
            comAssistDyns.forEach(comAssistDyn -> valueIdSet.add(comAssistDyn.getLong("fbasedataid_id")));
        } else {
            valueIdSet.add(dynamicObject.getLong(key + "_id"));
        }
        return valueIdSet;
    }

    /**
     * Joins name and number for the org and for the book found under bookKey, picks billno or
     * number by entity type for the scheme label, and delegates to the four-string overload.
     */
    public static String formatMessage(DynamicObject schemeDyn, String bookKey, String message) {
        DynamicObject orgDyn = schemeDyn.getDynamicObject("org");
        DynamicObject bookTypeDyn = schemeDyn.getDynamicObject(bookKey);
        return FinalProcessUtil.formatMessage(orgDyn.getString("name") + " " + orgDyn.getString("number"), bookTypeDyn.getString("name") + " " + bookTypeDyn.getString("number"), schemeDyn.getString(getBillNoKey(schemeDyn.getDataEntityType().getName())), message);
    }

    public static String formatMessage(DynamicObject schemeDyn, String message) {
        // The book field comes from the entity name, e.g. accountbooks for gl_voucheramortacheme.
        return formatMessage(schemeDyn, getBookKey(schemeDyn.getDataEntityType().getName()), message);
    }

    public static String formatOrgBookMessage(DynamicObject schemeDyn, String bookKey, String message) {
        DynamicObject orgDyn = schemeDyn.getDynamicObject("org");
        DynamicObject bookTypeDyn = schemeDyn.getDynamicObject(bookKey);
        // Passing null as the scheme selects the template that names only organization and book.
        return FinalProcessUtil.formatMessage(orgDyn.getString("name") + " " + orgDyn.getString("number"), bookTypeDyn.getString("name") + " " + bookTypeDyn.getString("number"), null, message);
    }

    @Deprecated
    public static String formatOrgBookMessage(DynamicObject schemeDyn, String message) {
        // Same as the overload above with the book field taken from getBookKey.
        return formatOrgBookMessage(schemeDyn, getBookKey(schemeDyn.getDataEntityType().getName()), message);
    }

    public static String formatMessage(String orgNum, String bookNum, String schemeNum, String message) {
        // An empty message yields an empty string rather than a bare prefix.
        if (StringUtils.isEmpty(message)) {
            return "";
        }
        // A null scheme picks the two-placeholder template, otherwise the scheme appears third;
        // either way the message goes through TipsUtils.safeSuffix with the localized full stop.
        return schemeNum == null
                ? String.format(ResManager.loadKDString("组织“%1$s”，账簿“%2$s”，%3$s", "FinalProcessingMessage_0", "fi-gl-common"), orgNum, bookNum, TipsUtils.safeSuffix(message, MultiLangPunc.fullStop()))
                : String.format(ResManager.loadKDString("组织“%1$s”，账簿“%2$s”下方案“%3$s”，%4$s", "FinalProcessingMessage_1", "fi-gl-common"), orgNum, bookNum, schemeNum, TipsUtils.safeSuffix(message, MultiLangPunc.fullStop()));
    }

    private static String getBillNoKey(String entityName) {
        String billnoKey;
        // gl_adjustexchangerate, gl_transplprogram and gl_autotrans label schemes by billno;
        // gl_voucheramortacheme and every other entity use number.
        switch (entityName) {
            case "gl_adjustexchangerate":
            case "gl_transplprogram":
            case "gl_autotrans":
                billnoKey = "billno";
                break;
            case "gl_voucheramortacheme":
            default:
                billnoKey = "number";
                break;
        }
        return billnoKey;
    }

    private static String getBookKey(String entityName) {
        // bookstype is the default; only gl_voucheramortacheme and gl_transplprogram keep the book
        // under another field.
        String bookKey = "bookstype";
        if ("gl_voucheramortacheme".equals(entityName)) {
            bookKey = "accountbooks";
        }
        if ("gl_transplprogram".equals(entityName)) {
            bookKey = "book";
        }
        return bookKey;
    }

    public static boolean isExistVoucher(long schemaId) {
        // True once any gl_voucherrelation row names this scheme as its source.
        QFilter srcEntityFilter = new QFilter("srcentity", "=", schemaId);
        return QueryServiceHelper.exists("gl_voucherrelation", new QFilter[]{srcEntityFilter});
    }

    public static boolean isExistVchAfterCurPeriod(long schemaId, long curPeriodId) {
        QFilter srcEntityFilter = new QFilter("srcentity", "=", schemaId);
        // Narrows to relation rows whose period id is at least curPeriodId, compared numerically.
        QFilter periodFilter = new QFilter("period", ">=", curPeriodId);
        return QueryServiceHelper.exists("gl_voucherrelation", new QFilter[]{srcEntityFilter, periodFilter});
    }

    /**
     * Decides, before anything is expanded, whether the product of the non-empty value list sizes
     * stays within a configurable limit that defaults to 10000; null or empty input passes.
     */
    public static boolean canGetHgIds(Collection<FinalProcessAssgrp.AssgrpValues> flex2Values) {
        int maxSize = BillParamUtil.getIntegerValue("83bfebc8000017ac", "kd.fi.gl.finalprocessing.autotrans.assgrpparsersize", 10000);
        if (CollectionUtils.isEmpty(flex2Values)) {
            return true;
        }
        int cartesianProduct = 1;
        for (FinalProcessAssgrp.AssgrpValues flex2Value : flex2Values) {
            int size = flex2Value.getValues().size();
            // Empty lists are skipped, matching getCartesianProduct, where an empty list
            // contributes one 0L slot.
            if (size == 0) {
                continue;
            }
            // Comparing against maxSize / cartesianProduct before multiplying keeps the product at
            // or below maxSize and out of int overflow; with limit 10000 and sizes 100, 50, 3 the
            // product reaches 5000, then 3 > 10000/5000 = 2 returns false.
            if (size > maxSize / cartesianProduct) {
                return false;
            }
            cartesianProduct *= size;
        }
        return true;
    }
}
