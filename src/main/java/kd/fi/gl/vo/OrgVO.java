/*
 * Holds an organisation's id, number and name as a serializable value; toString joins them with
 * spaces, e.g. 1, "01", "HQ" gives "1 01 HQ".
 */
package kd.fi.gl.vo;

import java.io.Serializable;

/**
 * 组织：ID、编码、名称
 */
public class OrgVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String number;
    private final String name;

    public OrgVO(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    @Override
    public String toString() {
        return id + " " + number + " " + name;
    }
}
