/*
 * Stand-in for the intelligent-execution module's operation info: one operation (oper) of a
 * business entity (bussiness) that a scheme runs, with its data filter, app and scheme. The hash
 * names the pair (business entity, operation) and is stable across runs, as preset filters are
 * stored under it; infos sort by business entity, then operation.
 */
package kd.fi.iep.info;

import java.util.Comparator;
import java.util.Objects;

import kd.bos.orm.query.QFilter;

public class IntellExceOperInfo implements Comparable<IntellExceOperInfo> {

    private static final Comparator<String> TEXT = Comparator.nullsFirst(Comparator.naturalOrder());

    private String bussiness;
    private String oper;
    private QFilter datafilter;
    private String appId;
    private Long schemaId;

    public void setBussiness(String bussiness) {
        this.bussiness = bussiness;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public QFilter getDatafilter() {
        return datafilter;
    }

    public void setDatafilter(QFilter datafilter) {
        this.datafilter = datafilter;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSchemaId(Long schemaId) {
        this.schemaId = schemaId;
    }

    public Integer getHash() {
        return Objects.hash(bussiness, oper);
    }

    @Override
    public int compareTo(IntellExceOperInfo other) {
        int byBusiness = TEXT.compare(bussiness, other.bussiness);
        return byBusiness != 0 ? byBusiness : TEXT.compare(oper, other.oper);
    }

    @Override
    public String toString() {
        return bussiness + "." + oper + " (app " + appId + ", scheme " + schemaId + "): " + datafilter;
    }
}
