/*
 * Holds one gl_acccurrent row for write-off: identifying ids, original and local amounts with
 * their running balances, business data and common-assist values. Keys built from account, assist
 * group, currency and assist values group candidate pairs; compareToByInt orders records for
 * equal-amount matching and compareTo decides whether two may pair. Balances are lowered from
 * outside by RcpWriteOffUtils, after which refreshStatus derives the status by comparing balances
 * with the original amounts. Amount setters map null to zero so sign checks never meet null.
 */
package kd.fi.gl.reciprocal;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.alibaba.fastjson.JSON;

/**
 * 一条往来记录（gl_acccurrent）及其余额；金额带方向（借正贷负）。
 * 余额在核销（或模拟核销）时减少，剩余金额即当前余额。状态："0" 未核销，"1" 部分核销，"2" 已核销
 */
public class ReciprocalRecord {

    private Long id;
    private Long masterId;
    private Long org;
    private Long bookType;
    private Long accountTable;
    private Long period;
    private Long account;
    private Long assgrp;
    private Long currency;
    private Long localCurrency;
    private BigDecimal amountFor = BigDecimal.ZERO;
    /**
     * Running original-currency balance; it moves toward zero as the record is written off and is
     * what compareTo and the log code compare.
     */
    private BigDecimal amountBalFor = BigDecimal.ZERO;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal amountBal = BigDecimal.ZERO;
    /**
     * Parsed from the assval JSON; null when the row had none.
     */
    private Map<String, Object> assgrpVals;
    /**
     * Created lazily by putRcpComAssist; its insertion order sets the order of values in
     * getBaseKey.
     */
    private Map<String, Long> rcpComAssist;
    private String status;
    private String sourceType;
    private Date bizDate;
    private String bizNum;
    private Long voucherId;
    private Long vchEntryId;
    private Date expireDate;
    private String description;
    private String entryDc;
    private Date bookeddate;
    private Date effectiveDate;
    private Date uneffectiveDate;
    /**
     * Set when the original-currency balance reaches zero, to the later business date of the pair.
     */
    private Date forWriteOffDate;
    /**
     * Set likewise when the local balance reaches zero.
     */
    private Date localWriteOffDate;

    /**
     * 核算维度键：科目-辅助核算-币别，再接各往来通用核算项的值
     */
    public String getBaseKey() {
        // For example account 101, assist group 7, currency 1 and one assist value 55 give
        // "101-7-1-55"; a null part appears as "null".
        StringBuilder key = new StringBuilder().append(account).append('-').append(assgrp).append('-').append(currency);
        getRcpComAssist().ifPresent(values -> values.values().forEach(value -> key.append('-').append(value)));
        return key.toString();
    }

    /**
     * 分组键：核算维度键；方案要求业务编号相同时接业务编号，只核销等额时接金额
     *
     * @param context  核销上下文
     * @param amtEqual 是否只核销等额
     */
    public String groupByKey(ReciprocalContext context, boolean amtEqual) {
        StringBuilder key = new StringBuilder(getBaseKey());
        // When the scheme does not allow differing business numbers, the number joins the key so
        // only same-number records group together.
        if (!context.getScheme().isVerifiDiffBusiNo()) {
            key.append('|').append(bizNum);
        }
        if (amtEqual) {
            // Uses the original amount, not the balance, with trailing zeros stripped so 100.00
            // and 100 group alike; for example "101-7-1|B01|100".
            key.append('|').append(amountFor.abs().stripTrailingZeros().toPlainString());
        }
        return key.toString();
    }

    /**
     * 是否买方（借方、正数）记录：看原币，原币为零时看本位币
     */
    public Boolean getBuyerFor() {
        // Looks at the original amounts, not the balances; a record with both amounts zero is not
        // a buyer.
        return amountFor.signum() != 0 ? amountFor.signum() > 0 : amount.signum() > 0;
    }

    /**
     * 金额相等核销的比较（本记录为买方、other 为卖方）：0 可配对；大于 0 时卖方应取下一条，小于 0 时买方应取下一条。
     * 依次比较核算维度键、原币金额、本位币金额（绝对值），方案要求业务编号相同时再比较业务编号
     */
    public Integer compareToByInt(ReciprocalRecord other, ReciprocalScheme scheme) {
        // Keys compare as text, so "9-..." sorts after "10-..."; lists walked in step with this
        // comparison must be ordered the same way.
        int result = getBaseKey().compareTo(other.getBaseKey());
        if (result == 0) {
            // The original and local amounts are compared by absolute value, using the original
            // amounts rather than the balances.
            result = amountFor.abs().compareTo(other.amountFor.abs());
        }
        if (result == 0) {
            result = amount.abs().compareTo(other.amount.abs());
        }
        if (result == 0 && !scheme.isVerifiDiffBusiNo()) {
            // String.valueOf turns a null business number into "null", so two nulls compare equal.
            result = String.valueOf(bizNum).compareTo(String.valueOf(other.bizNum));
        }
        return result;
    }

    /**
     * 两条记录能否互相核销：余额方向相反且都不为零，方案要求时业务编号相同，只核销等额（或方案要求等额）时余额相等
     *
     * @param other    对方记录
     * @param amtEqual 是否只核销等额
     * @param scheme   核销方案
     */
    public boolean compareTo(ReciprocalRecord other, boolean amtEqual, ReciprocalScheme scheme) {
        if (!RcpWriteOffUtils.isOpposite(this, other)) {
            return false;
        }
        // Two null business numbers match here, both becoming "null".
        if (!scheme.isVerifiDiffBusiNo() && !String.valueOf(bizNum).equals(String.valueOf(other.bizNum))) {
            return false;
        }
        if (amtEqual || scheme.isEquaCanVerfi()) {
            // Either flag demands equal absolute balances in both currencies; for example -50 and
            // 50 pair, while -50 and 40 do not.
            return amountBalFor.abs().compareTo(other.amountBalFor.abs()) == 0
                    && amountBal.abs().compareTo(other.amountBal.abs()) == 0;
        }
        // Otherwise any opposite pair may match, and the write-off takes the smaller balance.
        return true;
    }

    /**
     * 按余额重算状态
     */
    public void refreshStatus() {
        // Both balances zero give "2".
        if (amountBalFor.signum() == 0 && amountBal.signum() == 0) {
            status = "2";
        } else if (amountBalFor.compareTo(amountFor) == 0 && amountBal.compareTo(amount) == 0) {
            status = "0";
        } else {
            status = "1";
        }
    }

    /**
     * 剩余（未核销）原币金额
     */
    public BigDecimal getLeavingAmountFor() {
        return amountBalFor;
    }

    /**
     * 剩余（未核销）本位币金额
     */
    public BigDecimal getLeavingAmount() {
        return amountBal;
    }

    public void setAssgrpVals(Map<String, Object> assgrpVals) {
        this.assgrpVals = assgrpVals;
    }

    /**
     * 辅助核算各维度的值，没有辅助核算时为 null
     */
    public Map<String, Object> getAssgrpVals() {
        return assgrpVals;
    }

    public String getAssgrpValStr() {
        // Empty string without assist values, otherwise the map as JSON text.
        return assgrpVals == null ? "" : JSON.toJSONString(assgrpVals);
    }

    public void putRcpComAssist(String key, Long value) {
        // Created on the first put.
        if (rcpComAssist == null) {
            rcpComAssist = new LinkedHashMap<>(4);
        }
        rcpComAssist.put(key, value);
    }

    public Optional<Map<String, Long>> getRcpComAssist() {
        // Empty when no common-assist value was put.
        return Optional.ofNullable(rcpComAssist);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getBookType() {
        return bookType;
    }

    public void setBookType(Long bookType) {
        this.bookType = bookType;
    }

    public Long getAccountTable() {
        return accountTable;
    }

    public void setAccountTable(Long accountTable) {
        this.accountTable = accountTable;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public Long getAccount() {
        return account;
    }

    public void setAccount(Long account) {
        this.account = account;
    }

    public Long getAssgrp() {
        return assgrp;
    }

    public void setAssgrp(Long assgrp) {
        this.assgrp = assgrp;
    }

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public Long getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(Long localCurrency) {
        this.localCurrency = localCurrency;
    }

    public BigDecimal getAmountFor() {
        return amountFor;
    }

    public void setAmountFor(BigDecimal amountFor) {
        // Null becomes zero here and in the other amount setters, so signum calls need no null
        // check.
        this.amountFor = amountFor == null ? BigDecimal.ZERO : amountFor;
    }

    public BigDecimal getAmountBalFor() {
        return amountBalFor;
    }

    public void setAmountBalFor(BigDecimal amountBalFor) {
        this.amountBalFor = amountBalFor == null ? BigDecimal.ZERO : amountBalFor;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount == null ? BigDecimal.ZERO : amount;
    }

    public BigDecimal getAmountBal() {
        return amountBal;
    }

    public void setAmountBal(BigDecimal amountBal) {
        this.amountBal = amountBal == null ? BigDecimal.ZERO : amountBal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public String getBizNum() {
        return bizNum;
    }

    public void setBizNum(String bizNum) {
        this.bizNum = bizNum;
    }

    public Long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    public Long getVchEntryId() {
        return vchEntryId;
    }

    public void setVchEntryId(Long vchEntryId) {
        this.vchEntryId = vchEntryId;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEntryDc() {
        return entryDc;
    }

    public void setEntryDc(String entryDc) {
        this.entryDc = entryDc;
    }

    public Date getBookeddate() {
        return bookeddate;
    }

    public void setBookeddate(Date bookeddate) {
        this.bookeddate = bookeddate;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getUneffectiveDate() {
        return uneffectiveDate;
    }

    public void setUneffectiveDate(Date uneffectiveDate) {
        this.uneffectiveDate = uneffectiveDate;
    }

    public Date getForWriteOffDate() {
        return forWriteOffDate;
    }

    public void setForWriteOffDate(Date forWriteOffDate) {
        this.forWriteOffDate = forWriteOffDate;
    }

    public Date getLocalWriteOffDate() {
        return localWriteOffDate;
    }

    public void setLocalWriteOffDate(Date localWriteOffDate) {
        this.localWriteOffDate = localWriteOffDate;
    }

    @Override
    public String toString() {
        // Includes the base key, so the text reflects the current common-assist values.
        return "ReciprocalRecord{id=" + id + ", key=" + getBaseKey() + ", amountFor=" + amountFor + ", amountBalFor="
                + amountBalFor + ", amount=" + amount + ", amountBal=" + amountBal + ", status=" + status + "}";
    }
}
