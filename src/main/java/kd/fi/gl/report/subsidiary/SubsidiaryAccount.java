/*
 * The account of a subsidiary-ledger row, in the version the report shows: its id, master id,
 * number, name and direction.
 */
package kd.fi.gl.report.subsidiary;

/**
 * 明细账科目信息
 */
public class SubsidiaryAccount {

    private Long id;
    private Long masterid;
    private String number;
    private String name;
    private Integer dc;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMasterid() {
        return masterid;
    }

    public void setMasterid(Long masterid) {
        this.masterid = masterid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDc() {
        return dc;
    }

    public void setDc(Integer dc) {
        this.dc = dc;
    }
}
