/* Replacement of the base-data module's assist-dimension combination: its id and JSON value. */
package kd.fi.bd.business.vo;

public class AssgrpVO {

    private final long id;
    private final String value;

    public AssgrpVO(long id, String value) {
        this.id = id;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    /** A JSON object: flex field to value (an id for referenced dimensions, the text otherwise). */
    public String getValue() {
        return value;
    }
}
