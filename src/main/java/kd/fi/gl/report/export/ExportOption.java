/*
 * What the export form asks of a report export: the report (entity id), the most voucher rows one
 * query may give, whether each org goes to a sheet of its own, and the progress to report to. The
 * exporter sets the org being exported and the org name the sheet's condition shows.
 */
package kd.fi.gl.report.export;

import kd.bos.report.ExportProgress;

/**
 * 导出参数
 */
public class ExportOption {

    private String entityID;
    private int totalLimit;
    private boolean splitByOrg;
    private ExportProgress exportProgress;
    private Long orgId;
    private String orgName;
    private String conditionOrgName;

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public int getTotalLimit() {
        return totalLimit;
    }

    public void setTotalLimit(int totalLimit) {
        this.totalLimit = totalLimit;
    }

    public boolean isSplitByOrg() {
        return splitByOrg;
    }

    public void setSplitByOrg(boolean splitByOrg) {
        this.splitByOrg = splitByOrg;
    }

    public ExportProgress getExportProgress() {
        return exportProgress;
    }

    public void setExportProgress(ExportProgress exportProgress) {
        this.exportProgress = exportProgress;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getConditionOrgName() {
        return conditionOrgName;
    }

    public void setConditionOrgName(String conditionOrgName) {
        this.conditionOrgName = conditionOrgName;
    }
}
