/*
 * What the orgs of a report are: one accounting org (ENTITY), or a group of accounting orgs
 * whose books share one base currency (VIRTUAL_S) or have several (VIRTUAL_M).
 */
package kd.fi.gl.report;

/**
 * 报表组织类型
 */
public enum OrgType {
    ENTITY,
    VIRTUAL_S,
    VIRTUAL_M
}
