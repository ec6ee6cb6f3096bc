/*
 * Mutable holder for four lookup maps keyed by Long ids: org to its number and name, book type to
 * the set of org ids that use it, book type to its number, and period to its number. The
 * constructor and setters keep the references they are given, and the getters return those same
 * maps, so changes made by any holder of a map show up everywhere.
 */
package kd.fi.gl.voucher.multenant;

import java.util.Map;
import java.util.Set;

import kd.fi.gl.common.Tuple;

/**
 * 组织账簿相关信息封装
 */
public class OrgBookTypeInfo {
    /**
     * Each value is a Tuple of two strings, the org number and name.
     */
    private Map<Long, Tuple<String, String>> orgIdToNumberAndName;
    /**
     * One book type can map to several orgs; an org id may appear under more than one book type.
     */
    private Map<Long, Set<Long>> bookTypeToOrgIdsMap;
    private Map<Long, String> bookTypeToNumberMap;
    private Map<Long, String> periodToNumberMap;

    public OrgBookTypeInfo(Map<Long, Tuple<String, String>> orgIdToNumberAndName,
                           Map<Long, Set<Long>> bookTypeToOrgIdsMap,
                           Map<Long, String> bookTypeToNumberMap,
                           Map<Long, String> periodToNumberMap) {
        this.orgIdToNumberAndName = orgIdToNumberAndName;
        this.bookTypeToOrgIdsMap = bookTypeToOrgIdsMap;
        this.bookTypeToNumberMap = bookTypeToNumberMap;
        this.periodToNumberMap = periodToNumberMap;
    }

    public Map<Long, Tuple<String, String>> getOrgIdToNumberAndName() {
        return orgIdToNumberAndName;
    }

    public void setOrgIdToNumberAndName(Map<Long, Tuple<String, String>> orgIdToNumberAndName) {
        this.orgIdToNumberAndName = orgIdToNumberAndName;
    }

    public Map<Long, Set<Long>> getBookTypeToOrgIdsMap() {
        return bookTypeToOrgIdsMap;
    }

    public void setBookTypeToOrgIdsMap(Map<Long, Set<Long>> bookTypeToOrgIdsMap) {
        this.bookTypeToOrgIdsMap = bookTypeToOrgIdsMap;
    }

    public Map<Long, String> getBookTypeToNumberMap() {
        return bookTypeToNumberMap;
    }

    public void setBookTypeToNumberMap(Map<Long, String> bookTypeToNumberMap) {
        this.bookTypeToNumberMap = bookTypeToNumberMap;
    }

    public Map<Long, String> getPeriodToNumberMap() {
        return periodToNumberMap;
    }

    public void setPeriodToNumberMap(Map<Long, String> periodToNumberMap) {
        this.periodToNumberMap = periodToNumberMap;
    }
}
