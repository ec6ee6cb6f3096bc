/*
 * Identifies an opening-balance row by organization, book type, account, assist group, currency,
 * measure unit and the common-assist ids configured for that org and book type, so balances can be
 * grouped in hash maps. Keys are built either from explicit values or from a balance
 * DynamicObject. The hash is computed on first use and cached.
 */
package kd.fi.gl.balcal;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.constant.InitBalance;

public class InitBalanceKey {
    /**
     * 0 means not yet computed; a key whose real hash is 0 simply recomputes it on every call.
     */
    private int hashcode;// 缓存hashcode
    private long org;
    private long bookType;
    private long account;
    private long assgrp;
    private long currency;
    private long measureunit;
    /**
     * Stored and returned by reference; changing the array after hashCode has run leaves the
     * cached hash stale.
     */
    private long[] comAssistIDs;


    public InitBalanceKey(long org,long bookType,long account, long assgrp, long currency, long measureunit, long... comAssistIDs) {
        this.org = org;
        this.bookType = bookType;
        this.account = account;
        this.assgrp = assgrp;
        this.currency = currency;
        this.measureunit = measureunit;
        // With no trailing arguments the varargs array is empty, giving a key with no
        // common-assist ids.
        this.comAssistIDs = comAssistIDs;
    }

    public InitBalanceKey(DynamicObject dyn) {
        this.org = dyn.getLong(InitBalance.id_("org"));
        this.bookType = dyn.getLong(InitBalance.id_("booktype"));
        // The account is taken from its master id rather than from the account id field.
        this.account = dyn.getLong("account.masterid");
        this.assgrp = dyn.getLong(InitBalance.id_("assgrp"));
        this.currency = dyn.getLong(InitBalance.id_("currency"));
        this.measureunit = dyn.getLong(InitBalance.id_("measureunit"));
        // When a common-assist table exists for the org and book type, each of its keys is read
        // from the object in order. Null becomes 0, a Long is kept as it is, and anything else is
        // treated as a DynamicObject whose primary key is used. Without a table the array is
        // empty.
        this.comAssistIDs = ComAssistTable.get(this.org,this.bookType)
                .map(x -> x.getAllCommonAssistKeys().stream().map(dyn::get)
                        .map(value -> (value == null ? 0L : value))
                        .mapToLong(value -> value instanceof Long ? (Long) value : (Long) ((DynamicObject)value).getPkValue()).toArray())
                .orElseGet(() -> new long[0]);

    }

    @Override
    public int hashCode() {
        int result = hashcode;
        if (result == 0) {
            result = Long.hashCode(account);
            result = 31 * result + Long.hashCode(assgrp);
            result = 31 * result + Long.hashCode(currency);
            result = 31 * result + Long.hashCode(measureunit);
            result = 31 * result + Long.hashCode(org);
            result = 31 * result + Long.hashCode(bookType);
            // Common-assist ids are folded in array order after the six scalar fields, so the same
            // ids in a different order hash differently.
            for (long comAssistID : comAssistIDs) {
                result = 31 * result + Long.hashCode(comAssistID);
            }
            this.hashcode = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InitBalanceKey)) {
            return false;
        }
        InitBalanceKey bal = (InitBalanceKey)obj;
        boolean equals = bal.account == this.account && bal.assgrp == this.assgrp && bal.currency== this.currency
                && bal.measureunit== this.measureunit && this.org == bal.org && this.bookType == bal.bookType;
        // Keys with different numbers of common-assist ids are never equal, even when every shared
        // position matches.
        if(equals && this.comAssistIDs.length == bal.comAssistIDs.length){
            for (int i = 0; i < comAssistIDs.length; i++) {
                if(this.comAssistIDs[i] != bal.comAssistIDs[i]){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "org:"+org+";bookType:"+bookType+";account:"+account+";assgrp:"+assgrp+";currency:"+currency+";measureunit:"+measureunit+";comassists:"+ Arrays.toString(comAssistIDs);
    }

    public long getOrg() {
        return org;
    }

    public long getBookType() {
        return bookType;
    }

    public long getAccount() {
        return account;
    }

    public long getAssgrp() {
        return assgrp;
    }

    public long getCurrency() {
        return currency;
    }

    public long getMeasureunit() {
        return measureunit;
    }

    public long[] getComAssistIDs() {
        return comAssistIDs;
    }
}
