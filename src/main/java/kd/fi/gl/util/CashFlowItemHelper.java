/*
 * Works out a voucher's main and supplementary cash-flow statuses from its entries, fills preset
 * cash-flow items onto entries that still need them, and answers book-level questions about
 * existing cash-flow data and whether designation is allowed. calculateEntry(DynamicObject,
 * boolean) folds each entry into a VoucherEntriesSummary through the per-entry overload, then
 * walks a decision tree, with setSuppStatus checking the supplementary balance. getCFStatus and
 * setDesignStatus apply the same tree to a VoucherSaveValidatorParam. designCF reads the stored
 * statuses and assigns items found through getPresetCFItem, which caches its lookups in
 * LocalCacheHelper. Original-currency checks count only when the org, book type and period enable
 * them.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.fi.ai.PresetCashItemUtil;
import kd.bos.ext.fi.ai.presetcf.PresetCashFlowItemParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.util.PerformanceMonitor;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.balcal.CalculatorCFs;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.cache.CacheKey;
import kd.fi.gl.cache.CacheKeyPrefix;
import kd.fi.gl.cache.LocalCacheHelper;
import kd.fi.gl.common.AccountType;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.constant.Voucher;
import kd.fi.gl.interfaces.service.cf.ICashFlowOriginalCurrencyService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 现金流量标识工具类
 */
@SdkDeprecated
public class CashFlowItemHelper {
    /**
     * Private constructor so the class is never instantiated; every member is static and called
     * through the class.
     */
    private CashFlowItemHelper() {}
    // 日志中添加信息
    public static LogFacts logFacts = new LogFacts();
    /**
     * Source name passed to CalculatorCFs.calculator by calBal; it is the same text as the log
     * entity that hasCashflowbiz queries for uncalculated rows.
     */
    private static final String CashFlowName = "gl_cashflow_log";
    private static final Log logger = LogFactory.getLog(CashFlowItemHelper.class);
    /**
     * 默认的批量操作的大小
     */
    public static final int DEFAULT_BATCH_SIZE = 1000;

    /**
     * Each element must read "first-second" with both parts parseable as long. For example "
     * 100-200 " is trimmed, split into 100 and 200, and recalculated; "1-2-3" uses only 1 and 2. A
     * string with no hyphen throws ArrayIndexOutOfBoundsException and a non-numeric part throws
     * NumberFormatException, and either one stops the loop for all remaining elements. Elements
     * are processed in the set's iteration order.
     */
    public static void calBal(Set<String> orgBooktypes){
        for (String bookId:orgBooktypes) {
            String[] ids = bookId.trim().split("-");
            CalculatorCFs.calculator(Long.parseLong(ids[0]), Long.parseLong(ids[1]), null, CashFlowName, false);
        }

    }


    /**
     * Writes mainstatus and suppstatus onto the voucher, plus its description and local debit and
     * credit totals. Vouchers with sourcetype "1" leave before any entry is summed, so those three
     * extra fields are not refreshed for them. With localSet false, the per-entry step ignores
     * everything on cash entries beyond their amounts. A cash voucher with P&L entries and no main
     * item then gets suppstatus "0" instead of a computed one.
     */
    public static void calculateEntry(DynamicObject vchDyn, boolean localSet){
        //来源类型为1的凭证，不需指定现金流量
        if("1".equals(vchDyn.getString("sourcetype"))){
            vchDyn.set("mainstatus","0");
            vchDyn.set("suppstatus","0");
            return;
        }
        /*
          1表示还需指定，    2表示已部分指定，     3表示已指定，   0表示不需指定
          b表示已部分指定，   c表示已指定，      a表示还需在保存时指定对方科目
         */
        boolean enableCFOriCurrency = enableCFOriCurrency(vchDyn);
        // The summary is built once, and every branch below reads it. Its flags describe which
        // kinds of account appear among the entries that have an account and are not budget-type.
        VoucherEntriesSummary result = calculateCashFlowOnVch(vchDyn, localSet, enableCFOriCurrency);
        boolean isBalance;
        if(result.isExistsCashAccount()){ // 选中了现金/银行科目
            if(result.isExistsPlAccount()){ // 选中了损益类科目
                // Main status is "3" only when the designated local main amount equals the cash
                // accounts' net local debit and, with original currency enabled, every
                // per-currency total also matches. For example, a cash net debit of 500 against
                // designated inflows of 300 gives "2".
                if(result.isMainCfDesignated()){
                    isBalance = !differenceWith(result.getOriDesignatedMainAmt(),
                            result.getOriCashAccountDebitTotal(), enableCFOriCurrency);
                    if(result.getDesiginatedMainAmt().compareTo(result.getCashAccountDebitTotal()) == 0 && isBalance){
                        vchDyn.set("mainstatus","3");
                    }else{
                        vchDyn.set("mainstatus","2");
                    }
                    setSuppStatus(vchDyn, result, enableCFOriCurrency);
                }else{
                    // No main item is designated yet, so the supplementary status is evaluated
                    // only when localSet is true; otherwise it is forced to "0".
                    vchDyn.set("mainstatus","1");
                    if(localSet){
                        setSuppStatus(vchDyn, result, enableCFOriCurrency);
                    }else{
                        vchDyn.set("suppstatus","0");
                    }
                }
            }else if(result.isExistsNotCachNotPlAccount()){ // 选中了非现金、非损益类科目
                if(result.isMainCfDesignated()){
                    isBalance = !differenceWith(result.getOriDesignatedMainAmt(),
                            result.getOriCashAccountDebitTotal(), enableCFOriCurrency);
                    if(result.getDesiginatedMainAmt().compareTo(result.getCashAccountDebitTotal()) == 0 && isBalance){
                        vchDyn.set("mainstatus","3");
                    }else{
                        vchDyn.set("mainstatus","2");
                    }
                }else{
                    vchDyn.set("mainstatus","1");
                }
                // In this branch the supplementary status is evaluated whether or not a main item
                // exists, unlike the P&L branch above.
                setSuppStatus(vchDyn, result, enableCFOriCurrency);
            }else{
                // Only cash or bank accounts are present, such as a transfer between two bank
                // accounts, so nothing needs designating.
                vchDyn.set("mainstatus","0");
                vchDyn.set("suppstatus","0");
            }
        }else if(result.isExistsPlAccount()){
            vchDyn.set("mainstatus","0");
            if(result.isExistsNotCachNotPlAccount()){
                setSuppStatus(vchDyn, result, enableCFOriCurrency);
            }else{
                vchDyn.set("suppstatus","0");
            }
        }else if(result.isExistsNotCachNotPlAccount()){
            vchDyn.set("mainstatus","0");
            // Only accounts that are neither cash nor P&L are present. The status is "c" when
            // supplementary items exist and both the local and the summed original designated
            // amounts net to zero, "b" when they exist but do not net to zero, and "a" when none
            // are designated.
            if(result.isSuppCfDesignated()){
                if(result.getDesiginatedSuppAmt().compareTo(BigDecimal.ZERO) == 0 &&
                        result.getOriDesignatedSuppAmt().getSum().compareTo(BigDecimal.ZERO) == 0){
                    vchDyn.set("suppstatus","c");
                }else{
                    vchDyn.set("suppstatus","b");
                }
            }else{
                vchDyn.set("suppstatus","a");
            }
        }else{
            vchDyn.set("mainstatus","0");
            vchDyn.set("suppstatus","0");
        }
        // The local totals cover every entry that has an account and is not budget-type, cash
        // entries included, because those amounts are added before the cash early return. getSum
        // collapses the per-currency map into one figure.
        vchDyn.set("vdescription",result.getVchDesc());
        vchDyn.set("debitlocamount",result.getDebitLocTotal().getSum());
        vchDyn.set("creditlocamount",result.getCreditLocTotal().getSum());
    }

    /**
     * Reads the original-currency cash-flow switch for the voucher's org, book type and period
     * through the service factory. The voucher must carry these three references.
     */
    private static boolean enableCFOriCurrency(DynamicObject voucherInfo) {
        long orgId = voucherInfo.getLong("org.id");
        long bookTypeId = voucherInfo.getLong("booktype.id");
        long periodId = voucherInfo.getLong("period.id");

        return GLServiceFactory.getService(ICashFlowOriginalCurrencyService.class).enableState(orgId, bookTypeId, periodId);
    }

    /**
     * Returns true only when the switch is on and the two per-currency maps differ. With the
     * switch off, callers treat original currency as balanced, so only the local amounts decide
     * the status.
     */
    private static boolean differenceWith(AmountDimensionalMap<Object> amountDimensionalMap,
                                          AmountDimensionalMap<Object> rightMap,
                                          boolean enableCFOriCurrency){
        return enableCFOriCurrency ? amountDimensionalMap.differenceWith(rightMap,true).isPresent() : false;
    }


    /**
     * An entry-less voucher returns a summary with every flag false, which sends calculateEntry to
     * its final branch and sets both statuses to "0". The description comes from the first entry's
     * edescription, trimmed.
     */
    protected static VoucherEntriesSummary calculateCashFlowOnVch(DynamicObject vchDyn, boolean localSet, boolean enableCFOriCurrency) {
        VoucherEntriesSummary result = new VoucherEntriesSummary();
        DynamicObjectCollection entries = vchDyn.getDynamicObjectCollection("entries");
        if(entries.isEmpty()){
            return result;
        }
        //摘要
        result.setVchDesc(entries.get(0).getString("edescription").trim());
        // 累计凭证金额
        for (DynamicObject entry : entries){
            calculateEntry(result, entry, localSet, enableCFOriCurrency);
        }
        return result;
    }

    /**
     * Entries without an account, or with a budget-type account, are skipped completely and count
     * toward no total or flag. For every other entry the local debit and credit are accumulated
     * first, so they are counted even for cash entries that return early below.
     */
    protected static void calculateEntry(VoucherEntriesSummary result, DynamicObject entry, boolean localSet, boolean enableCFOriCurrency){
        DynamicObject accDyn = entry.getDynamicObject("account");
        if(null == accDyn || AccountType.isBudgetType(accDyn.getLong("accounttype_id"))){
            return;
        }
        // 将本位币算入本位币总计
        BigDecimal creditLoc = entry.getBigDecimal("creditlocal");
        BigDecimal debitLoc = entry.getBigDecimal("debitlocal");
        long cfCurrencyId = entry.getLong("maincfcurrency_id");
        BigDecimal creditOri = entry.getBigDecimal("creditori");
        BigDecimal debitOri = entry.getBigDecimal("debitori");
        long currencyId = entry.getLong("currency.id");
        result.getDebitLocTotal().accumulate(debitLoc);
        result.getCreditLocTotal().accumulate(creditLoc);
        // 判断是否是现金/银行类科目
        boolean isCashAcct = GLUtil.isCashAcct(accDyn);
        if (isCashAcct) {
            if (!result.isExistsCashAccount()) {
                result.setExistsCashAccount(true);
            }
            // Cash net debit in local currency, e.g. a cash debit of 100 and a cash credit of 30
            // give 70. The original-currency equivalent is keyed by the entry's own currency id.
            result.setCashAccountDebitTotal(result.getCashAccountDebitTotal().add(debitLoc).subtract(creditLoc));
            result.getOriCashAccountDebitTotal().accumulate(debitOri.subtract(creditOri), currencyId);
            // With localSet false a cash entry stops here, so its main and supplementary items and
            // the P&L and other-account flags are never examined for it.
            if (!localSet) {
                return;
            }
        }
        // 判断是否是损益类科目
        boolean isPlAccount = GLUtil.isPLAcct(accDyn);
        // The "other account" flag needs an entry that is neither P&L nor cash; cash entries get
        // this far only when localSet is true.
        if (!result.isExistsNotCachNotPlAccount() && !isPlAccount && !isCashAcct) {
            result.setExistsNotCachNotPlAccount(true);
        }
        if (!result.isExistsPlAccount() && isPlAccount) {
            result.setExistsPlAccount(true);
        }
        DynamicObject mainItem = entry.getDynamicObject("maincfitem");
        BigDecimal mainCfAmt = entry.getBigDecimal("maincfamount");
        BigDecimal oriMainCfAmt = entry.getBigDecimal("maincforiamount");
        DynamicObject suppItem = entry.getDynamicObject("suppcfitem");
        BigDecimal suppCfAmt = entry.getBigDecimal("suppcfamount");
        BigDecimal oriSuppCfAmt = entry.getBigDecimal("suppcforiamount");
        // Designated main amounts are signed by the item's direction: "o" subtracts and any other
        // value adds. For example, an inflow item of 200 and an outflow item of 50 give 150.
        // Original amounts are keyed by maincfcurrency_id, not by the entry's currency.
        if (mainItem != null) { // 主表现金流量
            if (!result.isMainCfDesignated()) {
                result.setMainCfDesignated(true);
            }
            boolean in = true;
            if ("o".equals(mainItem.getString("direction"))) { // 主表流出
                result.setDesiginatedMainAmt(result.getDesiginatedMainAmt().subtract(mainCfAmt));
                result.getOriDesignatedMainAmt().accumulate(oriMainCfAmt.negate(), cfCurrencyId);
                in = false;
            } else {
                result.setDesiginatedMainAmt(result.getDesiginatedMainAmt().add(mainCfAmt));
                result.getOriDesignatedMainAmt().accumulate(oriMainCfAmt, cfCurrencyId);
            }
            boolean isDealActivity = mainItem.getBoolean("isdealactivity");
            if (!result.isMainCfDesignatedOnPlAcct() && isPlAccount) {
                result.setMainCfDesignatedOnPlAcct(true);
            }
            // Items flagged isdealactivity also feed the activities amount with the same sign;
            // setSuppStatus later subtracts net profit from that amount to get the supplementary
            // target.
            if (isDealActivity) {
                if (in) {
                    result.setAmtOnActivities(result.getAmtOnActivities().add(mainCfAmt));
                    result.getOriAmtOnActivities().accumulate(oriMainCfAmt, cfCurrencyId);
                } else {
                    result.setAmtOnActivities(result.getAmtOnActivities().subtract(mainCfAmt));
                    result.getOriAmtOnActivities().accumulate(oriMainCfAmt.negate(), cfCurrencyId);
                }
            }
        }
        // Net profit is credit minus debit over P&L entries, e.g. a revenue credit of 1000 and an
        // expense debit of 400 give 600.
        if (isPlAccount) {
            // 损益科目
            result.setNetProfit(result.getNetProfit().add(creditLoc).subtract(debitLoc));
            result.getOriNetProfit().accumulate(creditOri.subtract(debitOri), currencyId);
        }
        // Supplementary amounts are added as entered, with no direction sign. Their original
        // amounts are also keyed by maincfcurrency_id.
        if (suppItem != null) {
            result.setDesiginatedSuppAmt(result.getDesiginatedSuppAmt().add(suppCfAmt));
            result.getOriDesignatedSuppAmt().accumulate(oriSuppCfAmt, cfCurrencyId);
            if (!result.isSuppCfDesignated()) {
                result.setSuppCfDesignated(true);
            }
        }
    }

    /**
     * The supplementary target is the activities amount minus net profit. For example, activities
     * of 600 and net profit of 600 give 0, so the designated supplementary total must also be 0
     * (and the per-currency totals must match when original currency is on). When balanced the
     * status is "3" if any supplementary item exists, else "0". When unbalanced it is "0" if cash
     * exists without a main item, else "2" or "1" depending on whether a supplementary item
     * exists.
     */
    private static void setSuppStatus(DynamicObject vchDyn, VoucherEntriesSummary result, boolean enableCFOriCurrency) {
        AmountDimensionalMap<Object> subSuppMap = result.getOriAmtOnActivities().getSubtractMap(result.getOriNetProfit());
        boolean isBalance = !differenceWith(subSuppMap, result.getOriDesignatedSuppAmt(), enableCFOriCurrency);
        BigDecimal suppAmt = result.getAmtOnActivities().subtract(result.getNetProfit());
        if(suppAmt.compareTo(result.getDesiginatedSuppAmt()) == 0 && isBalance){
            if(suppAmt.compareTo(result.getDesiginatedSuppAmt()) == 0 && isBalance){
                if(result.isSuppCfDesignated()){
                    //已指定对方现金流量
                    vchDyn.set("suppstatus","3");
                } else {
                    vchDyn.set("suppstatus", "0");
                }
            }
        }else{
            if(result.isExistsCashAccount() && (!result.isMainCfDesignated())){
                vchDyn.set("suppstatus","0");
            }else{
                if(result.isSuppCfDesignated()){
                    vchDyn.set("suppstatus","2");
                }else{
                    vchDyn.set("suppstatus","1");
                }
            }
        }
    }

    /**
     *
     * @param v 当前凭证的动态对象
     */
    public static void designCF(DynamicObject v){
        // Relies on the statuses already stored on the voucher, so calculateEntry has to run
        // first. A main status of "1" takes precedence: the supplementary-only path runs only when
        // mainstatus is not "1" and suppstatus is "1".
        if("1".equals(v.getString("sourcetype"))) return;
        long periodId = v.getLong(GLField.id_("period"));
        String mainstatus = v.getString("mainstatus");
        String suppstatus = v.getString("suppstatus");
        if("1".equals(mainstatus)){
            DynamicObjectCollection col = v.getDynamicObjectCollection("entries");
            long orgId = v.getLong(Voucher.id_("org"));
            for (DynamicObject entry : col){
                DynamicObject account = entry.getDynamicObject("account");
                // An entry without an account ends the whole method, so later entries get no
                // preset items.
                if(null == account){
                    return;
                }
                if(!GLUtil.isCashAcct(account)){
                    // Presets are looked up by side: debit when debitlocal is non-zero, otherwise
                    // credit. An entry with both amounts zero is therefore looked up as a credit.
                    String field = entry.getBigDecimal("debitlocal").signum() != 0 ? "debitlocal" : "creditlocal";
                    long assgrpId = entry.getLong("assgrp_id");
                    // The array always has two slots, main item then supplementary item, and
                    // either may be null when no preset matches.
                    DynamicObject[] cfItems = getPresetCFItem(orgId, assgrpId, field, account, periodId);
                    DynamicObject mainItem = cfItems[0];
                    DynamicObject suppItem = cfItems[1];
                    // When a preset main item is found, any existing main item and amount on the
                    // entry are overwritten; when none is found, the entry is left unchanged.
                    setMainCF(mainItem, suppItem, entry, account);
                }
            }
        }else if("1".equals(suppstatus)){
            DynamicObjectCollection col = v.getDynamicObjectCollection("entries");
            long orgId = v.getLong(Voucher.id_("org"));
            for (DynamicObject entry : col){
                DynamicObject account = entry.getDynamicObject("account");
                if(null == account){
                    return;
                }
                boolean isPL = GLUtil.isPLAcct(account);
                // Only non-P&L entries receive a supplementary preset on this path. The amount is
                // local credit minus debit, e.g. a debit of 250 gives -250.
                if(!isPL){
                    String field = entry.getBigDecimal("debitlocal").signum() != 0 ? "debitlocal" : "creditlocal";
                    long assgrpId = entry.getLong("assgrp_id");
                    DynamicObject[] cfItems = getPresetCFItem(orgId, assgrpId, field, account, periodId);
                    DynamicObject suppItem = cfItems[1];
                    if(suppItem != null){
                        entry.set("suppcfitem",suppItem);
                        entry.set("suppcfamount",entry.getBigDecimal("creditlocal").subtract(entry.getBigDecimal("debitlocal")));

                    }
                }
            }
        }
    }

    /**
     * The main amount is (credit − debit) × dc, where dc is -1 for outflow items. For example, a
     * credit of 800 with an inflow item gives 800, and a debit of 300 with an outflow item gives
     * (0 − 300) × -1 = 300. The supplementary item is set only for a P&L entry with a non-activity
     * item (amount debit − credit) or a non-P&L entry with an activity item (amount credit −
     * debit).
     */
    private static void setMainCF(DynamicObject cfItem,
                           DynamicObject suppItem,
                           DynamicObject entry,
                           DynamicObject account){
        if(cfItem != null){
            BigDecimal dc = BigDecimal.ONE;
            if("o".equals(cfItem.getString("direction"))) {
                dc = dc.negate();
            }
            entry.set("maincfitem",cfItem);
            entry.set("maincfamount", entry.getBigDecimal("creditlocal")
                    .subtract(entry.getBigDecimal("debitlocal"))
                    .multiply(dc));
            if(suppItem != null){
                boolean isdealactivity = cfItem.getBoolean("isdealactivity");
                boolean isPL = GLUtil.isPLAcct(account);
                if(isPL && !isdealactivity){
                    entry.set("suppcfitem",suppItem);
                    entry.set("suppcfamount",entry.getBigDecimal("debitlocal").subtract(entry.getBigDecimal("creditlocal")));
                }else if(!isPL && isdealactivity){
                    entry.set("suppcfitem",suppItem);
                    entry.set("suppcfamount",entry.getBigDecimal("creditlocal").subtract(entry.getBigDecimal("debitlocal")));
                }
            }
        }
    }

    /**
     * Uses a two-level cache. The prefix-only key remembers whether gl_presetcashflowitem has any
     * rows; if it has none, the method returns [null, null] without a further query. The second
     * key, built from org and account table, holds a map from "account-assgrp-side" to the result
     * pair. Pairs of nulls are stored too, so a miss is not queried again. periodId is not part of
     * either key, so a cached pair is reused for other periods.
     */
    private static DynamicObject[] getPresetCFItem(long orgId,
                                                   long assgrp,
                                                   String field,
                                                   DynamicObject acct,
                                                   long periodId){

        CacheKey cacheKey1 = CacheKey.getCacheKey(CacheKeyPrefix.GL_CashFlowPS);
        Boolean hasExist = LocalCacheHelper.get(cacheKey1, Boolean.class);
        if(hasExist != null){
            if(!hasExist){
                return new DynamicObject[]{null, null};
            }
        }else{
            hasExist = QueryServiceHelper.exists("gl_presetcashflowitem", null);
            LocalCacheHelper.put(cacheKey1, hasExist);
            if(!hasExist){
                return new DynamicObject[]{null, null};
            }
        }
        CacheKey cacheKey = CacheKey.getCacheKey(CacheKeyPrefix.GL_CashFlowPS, orgId, acct.getLong("accounttable_id"));
        Map<String,DynamicObject[]> items = LocalCacheHelper.get(cacheKey, Map.class);
        // The key combines account id, assgrp and side, e.g. account 101, assgrp 0 on the debit
        // side gives "101-0-debitlocal".
        String key = acct.getLong("id") + "-" + assgrp + "-" + field;
        if(items != null){
            if(items.containsKey(key)){
                return items.get(key);
            }else{
                DynamicObject[] presetCF = getPresetCFItemFromDB(orgId,assgrp,field,acct,periodId);
                items.put(key,presetCF);
                return presetCF;
            }
        }else{
            DynamicObject[] presetCF = getPresetCFItemFromDB(orgId,assgrp,field,acct,periodId);
            items = new HashMap<>();
            items.put(key,presetCF);
            LocalCacheHelper.put(cacheKey,items);
            return presetCF;
        }
    }



    /**
     * Builds two lookup parameters that differ only in item type, "1" for the main item and "3"
     * for the supplementary item. The side is passed as "1" for debitlocal and "-1" otherwise.
     * Both are resolved in one batch call against the org, the account table and the period.
     */
    private static DynamicObject[] getPresetCFItemFromDB(long orgId, long assgrp, String field, DynamicObject acct, long periodId) {
        String dc;
        if("debitlocal".equals(field)){
            dc =  "1";
        }else{
            dc = "-1";
        }
        List<PresetCashFlowItemParam> paramList  = new ArrayList<>(2);
        //设置主表现金流量参数
        PresetCashFlowItemParam param = new PresetCashFlowItemParam();
        param.setAcctId(acct.getLong("id"));
        param.setAcctLongnumber(acct.getString("longnumber"));
        param.setDc(dc);
        param.setAssgrp(assgrp);
        param.setItemType("1");
        paramList.add(param);
        //设置对方现金流量
        PresetCashFlowItemParam param1 = new PresetCashFlowItemParam();
        param1.setAcctId(acct.getLong("id"));
        param1.setAcctLongnumber(acct.getString("longnumber"));
        param1.setDc(dc);
        param1.setAssgrp(assgrp);
        param1.setItemType("3");
        paramList.add(param1);
        //批量获取预设现金流量项目
        Map<PresetCashFlowItemParam,Long> map =
                PresetCashItemUtil.batchGetCashFlowItemIds(paramList,orgId,acct.getLong("accounttable_id"),periodId);
        // The results are read back with the same parameter instances that went into the batch
        // call. A null or zero id leaves that slot null; found ids are loaded from cache as
        // gl_cashflowitem objects.
        Long mainItemId = map.get(param);
        Long suppItemId = map.get(param1);
        DynamicObject mainItem = null;
        DynamicObject suppItem = null;
        if(mainItemId != null && mainItemId != 0L){
            mainItem = BusinessDataServiceHelper.loadSingleFromCache(mainItemId, "gl_cashflowitem");
        }
        if(suppItemId != null && suppItemId != 0L){
            suppItem = BusinessDataServiceHelper.loadSingleFromCache(suppItemId, "gl_cashflowitem");
        }
        return new DynamicObject[]{mainItem, suppItem};
    }


    /**
     * * 1表示还需指定，  2表示已部分指定，    3表示已指定,  0表示不需指定
     * b表示已部分指定，  c表示已指定或不需指定，   a表示还需在保存时指定对方科目
     @param cp 校验相关的参数对象
     @return tup.item1: 1表示还需指定，  2表示已部分指定，    3表示已指定,  0表示不需指定,
            tup.item2: b表示已部分指定，  c表示已指定或不需指定，   a表示还需在保存时指定对方科目
     */
    public static Tuple<String,String> getCFStatus(VoucherSaveValidatorParam cp){
        // Slot 0 holds the main status and slot 1 the supplementary status. When cash is present
        // but there is neither a P&L account nor any other account, neither slot is set and the
        // tuple holds two nulls. A cash voucher with P&L entries and no main item gets ("1","1").
        Object[] param = new Object[2];
        if(cp.isHashCash()){ /*选中了现金/银行科目*/
            if(cp.isHasPL()){ /*选中了损益类科目*/
                if(cp.isHashMainCf()){
                    boolean isBalance= !differenceWith(cp.getOriDesignatedMainAmt(),
                            cp.getOriCashAccountDebitTotal(), cp.enableCFOriCurrency());
                    // Main status is "3" only when the two local cash totals from cp are equal
                    // and, with original currency on, the designated main amounts match the cash
                    // net debits per currency.
                    if(cp.getCashtotalused().compareTo(cp.getCashtotalamt()) == 0 && isBalance){
                        param[0] = "3";
                    }else{
                        param[0] = "2";
                    }
                    setDesignStatus(param, cp);
                }else{
                    param[0] = "1";
                    param[1] = "1";
                }
            }else if(cp.isNotC_NotPL()){ /*选中的科目除了现金/银行科目外还选中其他'非现金类&非损益类'的科目*/
                if(cp.isHashMainCf()){
                    boolean isBalance= !differenceWith(cp.getOriDesignatedMainAmt(),
                            cp.getOriCashAccountDebitTotal(),
                            cp.enableCFOriCurrency());
                    if(cp.getCashtotalused().compareTo(cp.getCashtotalamt()) == 0 && isBalance){
                        param[0] = "3";
                    }else{
                        param[0] = "2";
                    }
                }else{
                    param[0] = "1";
                }
                setDesignStatus(param, cp);
            }
        }else{/*没有选中现金/银行科目*/
            if(cp.isHasPL()){
                param[0] = "0";
                if(cp.isNotC_NotPL()){
                    setDesignStatus(param, cp);
                }else{
                    param[1] = "0";
                }
            }else if(cp.isNotC_NotPL()){
                param[0] = "0";
                param[1] = "a";
            }else{
                param[0] = "0";
                param[1] = "0";
            }
        }
        return new Tuple<>((String) param[0], (String) param[1]);
    }

    /**
     * cashAmt needs at least three elements: the target is cashAmt[0] − cashAmt[1], and it is
     * compared with cashAmt[2]. The original-currency check compares the designated supplementary
     * amounts with activities minus net profit per currency. Outcome codes follow the same rules
     * as setSuppStatus.
     */
    private static void setDesignStatus(Object[] param, VoucherSaveValidatorParam cp) {
        BigDecimal[] cashAmt = cp.getCashAmt();
        BigDecimal suppAmt = cashAmt[0].subtract(cashAmt[1]);

        AmountDimensionalMap<Object> suppAmtMap = cp.getOriAmtOnActivities().getSubtractMap(cp.getOriNetProfit());
        boolean isBalance = !differenceWith( cp.getOriDesignatedSuppAmt(), suppAmtMap, cp.enableCFOriCurrency());
        if(suppAmt.compareTo(cashAmt[2]) == 0 && isBalance){
            if(suppAmt.compareTo(cashAmt[2]) == 0 && isBalance){
                if(cp.isHasSuppCf()){
                    //已指定对方现金流量
                    param[1] = "3";
                } else {
                    param[1] = "0";
                }
            }
        }else{
            if(cp.isHashCash() && (!cp.isHashMainCf())){
                param[1] = "0";
            }else{
                if(cp.isHasSuppCf()){
                    param[1] = "2";
                }else{
                    param[1] = "1";
                }
            }
        }
    }

    /**
     * Counters for load and save timings. The constructor and init() both leave an empty id set
     * and every total at zero. Because logFacts is a single static instance, calling init() resets
     * the figures for every user. toString reports only the size of the voucher id set, not the
     * ids.
     */
    public static class LogFacts{
        /**
         * 涉及到的凭证Id
         */
        private Set<Long> loadSingleVchs;
        /**
         * loadSingle的次数
         */
        private Long loadSingleTotal;

        /**
         * loadSingle取出凭证分录行的总量
         */
        private Long entriesTotal;
        /**
         * loadSingle的总耗时
         */
        private Long loadSingleTotalCost;
        /**
         * save的总耗时
         */
        private Long saveTotalCost;
        /**
         * publishSave的总耗时
         */
        private Long publishTotalCost;
        /**
         * 从账簿辅助核算中获取现金/银行的总次数
         */
        private Long getCashAssFromAccountAssTotal;
        /**
         * 从账簿辅助核算中获取现金/银行的费时
         */
        private Long getCashAssFromAccountAssTotalCost;

        public LogFacts(){
            loadSingleVchs = new HashSet<>(8);
            loadSingleTotal = 0L;
            entriesTotal = 0L;
            loadSingleTotalCost = 0L;
            saveTotalCost = 0L;
            publishTotalCost = 0L;
            getCashAssFromAccountAssTotal = 0L;
            getCashAssFromAccountAssTotalCost = 0L;
        }

        public void init(){
            loadSingleVchs = new HashSet<>(8);
            loadSingleTotal = 0L;
            entriesTotal = 0L;
            loadSingleTotalCost = 0L;
            saveTotalCost = 0L;
            publishTotalCost = 0L;
            getCashAssFromAccountAssTotal = 0L;
            getCashAssFromAccountAssTotalCost = 0L;
        }

        @Override
        public String toString() {
            return "LogFacts{" +
                    "loadSingleVchs.size=" + loadSingleVchs.size() +
                    ", loadSingleTotal=" + loadSingleTotal +
                    ", entriesTotal=" + entriesTotal +
                    ", loadSingleTotalCost=" + loadSingleTotalCost +
                    ", saveTotalCost=" + saveTotalCost +
                    ", publishTotalCost=" + publishTotalCost +
                    ", getCashAssFromAccountAssTotal=" + getCashAssFromAccountAssTotal +
                    ", getCashAssFromAccountAssTotalCost=" + getCashAssFromAccountAssTotalCost +
                    '}';
        }
    }

    /**
     * Returns the first blocking message, or null when none of four checks finds data. In order:
     * temporary vouchers that have designations, for this book type in a period before periodId;
     * formal cash-flow rows with a non-zero count, a non-preset item and a period before periodId;
     * uncalculated cash-flow logs before periodId; undeleted initial cash-flow data, which has no
     * period limit.
     */
    public static String hasCashflowbiz(long orgId, long booktypeId, long periodId) {
        // 是否有现金流量业务
        boolean hasBiz = false;
        // 存在未删除的暂存凭证，已指定现金流量
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(
                "select distinct fvoucherid from t_gl_tempvoucher_cf_index where ");
        sqlBuilder.append("forgid = ? ",orgId);
        // The temporary-voucher index is filtered by org only; book type and period are applied
        // afterwards on the voucher query.
        List<Long> vouvherIds = PerformanceMonitor.watch(() ->
                DB.query(DBRoute.of("fi"), sqlBuilder, new ResultSetHandler<List<Long>>() {
                    @Override
                    public List<Long> handle(ResultSet rs) throws Exception {
                        // Collects the first column of each row as a long id.
                        List voucherIds = new ArrayList<>(16);
                        while (rs.next()) {
                            voucherIds.add(rs.getLong(1));
                        }
                        return voucherIds;
                    }
                }), 10, sqlBuilder
        );
        // The voucher query runs only when the index returned ids, and it passes all of them in a
        // single "in" filter.
        if(vouvherIds.size()>0){
            //存在未删除的暂存凭证，已指定现金流量
            QFilter idf = new QFilter("id","in", vouvherIds);
            QFilter bookTypeFilter = new QFilter("booktype","=",booktypeId);
            QFilter periodFilter = new QFilter("period","<",periodId);
            hasBiz = QueryServiceHelper.exists("gl_voucher",new QFilter[]{
                    idf,bookTypeFilter, periodFilter
            });
        }
        if(hasBiz){
            return ResManager.loadKDString(
                    "存在暂存凭证已指定现金流量，请取消指定后再试。",
                    "CashFlowItemHelper_0",
                    "fi-gl-common",
                    new Object[0]
            );
        }

        // 正式凭证已指定现金流量
        QFilter orgFilter = new QFilter("org","=",orgId);
        QFilter bookTypeFilter = new QFilter("booktype","=",booktypeId);
        QFilter counteFilter = new QFilter("count","!=", 0);
        QFilter periodFilter = new QFilter("period","<",periodId);
        QFilter prefitFilter = new QFilter("cfitem.isprefit","=","0");
        hasBiz = QueryServiceHelper.exists("gl_cashflow",new QFilter[]{
                orgFilter,bookTypeFilter, counteFilter, periodFilter, prefitFilter
        });
        if(hasBiz){
            return ResManager.loadKDString(
                    "现金流量表中存在本期发生，请先取消相关现金流量指定后再试。",
                    "CashFlowItemHelper_1",
                    "fi-gl-common",
                    new Object[0]
            );
        }

        // 存在未计算的现金流量日志
        QFilter calculatedFilter = new QFilter("calculated","=",false);
        hasBiz = QueryServiceHelper.exists("gl_cashflow_log",new QFilter[]{
                orgFilter,bookTypeFilter,calculatedFilter, periodFilter
        });
        if(hasBiz){
            return ResManager.loadKDString(
                    "存在未计算的现金流量日志，请等待日志全部计算完成后再试。",
                    "CashFlowItemHelper_2",
                    "fi-gl-common",
                    new Object[0]
            );
        }
        // 存在现金流量初始化数据
        QFilter deleteFilter = new QFilter("tabdelete","=",false);
        hasBiz = QueryServiceHelper.exists("gl_initcashflow",new QFilter[]{
                orgFilter, bookTypeFilter, deleteFilter
        });
        if(hasBiz){
            return ResManager.loadKDString(
                    "存在现金流量初始化数据，请先删除现金流量初始化数据后再试。",
                    "CashFlowItemHelper_3",
                    "fi-gl-common",
                    new Object[0]
            );

        }
        return null;
    }

    /**
     * The model's "book" value must be set, and "period_id" must be a non-null Long, because
     * casting and unboxing a null throws NullPointerException. The decision then uses the book's
     * cashinitperiod.
     */
    public static boolean permitDesignCashflow(IDataModel model) {
        DynamicObject book = (DynamicObject) model.getValue("book");
        long period = (Long)model.getValue("period_id");
        return permitDesignCashflowByPeriod(book.getLong(GLField.id_("cashinitperiod")), period);
    }

    /**
     * 是否允许指定现金流量
     */
    public static boolean permitDesignCashflow(long bookId, long curPeriod) {
        // The result is stored in ThreadCache under a key built from bookId and curPeriod, e.g.
        // "permitDesignCashflow: 5-7". The supplier loads only the book's cashinitperiod field.
        return ThreadCache.get(String.format("permitDesignCashflow: %1$s-%2$s",bookId,curPeriod),
                ()->{
                    DynamicObject book = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook", "cashinitperiod",
                            new QFilter[]{new QFilter("id", "=", bookId)});
                    return permitDesignCashflowByPeriod(book.getLong(GLField.id_("cashinitperiod")), curPeriod);
                });
    }

    /**
     * Allowed only when the book has a cash-flow start period (non-zero) that is not greater than
     * the current period. For example, start 10 and current 12 give true, and start 0 always gives
     * false. The comparison is on period id values.
     */
    public static boolean permitDesignCashflowByPeriod(long bookCFPeriod, long curPeriod) {
        if (bookCFPeriod != 0L && bookCFPeriod <= curPeriod) {
            return true;
        }
        return false;
    }

    // 获取存在非末级版本的末级现金流量项目，返回 id -> masterid
    public static Map<Long,Long> getAddNewVersionCfItems(long orgId, long endPeriod){

        // Loads items visible to the org whose start date is on or before the end date of
        // endPeriod. It then self-joins them on masterid, so each item is paired with every
        // version sharing its master, and keeps rows where the item is a leaf but the paired
        // version is not. For example, master 1 as a non-leaf and version 2 as a leaf with
        // masterid 1 give 2 -> 1.
        Map<Long,Long> map = new HashMap<>();
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", orgId);
        DynamicObject endPeriodDyn = BusinessDataServiceHelper.loadSingleFromCache(endPeriod, "bd_period");
        QFilter startDate = new QFilter("startdate", "<=",
                endPeriodDyn.getDate("enddate"));
        DataSet cfItemSet = QueryServiceHelper.queryDataSet("kd.fi.gl.util.CashFlowItemHelper",
                "gl_cashflowitem",
                "id,masterid,isleaf",
                new QFilter[]{baseDataFilter, startDate}, null);
        DataSet finish = cfItemSet.copy().join(cfItemSet).on("masterid","masterid")
                .select(new String[]{"id","masterid","isleaf"},new String[]{"isleaf versionleaf"})
                .finish();
        finish = finish.filter("isleaf = true and versionleaf = false");
        for(Row row:finish){
            // A row can repeat once per non-leaf version. It is stored when its masterid is not
            // yet a key in the map, or when the item is its own master.
            if(!map.containsKey(row.getLong("masterid"))||row.getLong("masterid").equals(row.getLong("id")))
                map.put(row.getLong("id"),row.getLong("masterid"));
        }
        logger.info("getAddNewVersionCfItems : "+ map.toString());
        return map;
    }

    /**
     * 获取组织及组织树对应的现金流量ids
     * @param includeChild 是否包含下级（下级抬头）
     * @param includeParentSelf 是否包含上级本身
     */
    public static Set<Long> getAllCfitemIdsByOrg(long orgId, long orgViewId,long endPeriod, boolean includeChild,boolean includeParentSelf){
        // Starts from orgId alone. With includeChild, the set is replaced by the result of
        // AccSysUtil.getChildOrgId for orgViewId, which receives includeParentSelf.
        Set<Long> cashflowItemIds = new HashSet<>();
        Set<Long> orgParent = new HashSet<>();
        orgParent.add(orgId);
        if (includeChild) {
            orgParent = AccSysUtil.getChildOrgId("10", orgViewId, orgParent, includeParentSelf);
        }
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", new ArrayList<>(orgParent),false);

        QFilter startDate = null;
        QFilter endDate = null;
        // When endPeriod is above zero, only items whose validity covers the period's end date are
        // kept: a start date on or before it and an end date after it. Otherwise both date filters
        // stay null.
        if(endPeriod > 0){
            DynamicObject endPeriodDyn = BusinessDataServiceHelper.loadSingleFromCache(endPeriod, "bd_period");
            startDate = new QFilter("startdate", "<=",
                    endPeriodDyn.getDate("enddate"));
            endDate = new QFilter("enddate", ">",
                    endPeriodDyn.getDate("enddate"));

        }
        DataSet cfItemSet = QueryServiceHelper.queryDataSet("kd.fi.gl.util.CashflowItemHelper",
                "gl_cashflowitem",
                "id",
                new QFilter[]{baseDataFilter, startDate, endDate}, null);
        for(Row row:cfItemSet){
            cashflowItemIds.add(row.getLong("id"));
        }
        return cashflowItemIds;
    }

}
