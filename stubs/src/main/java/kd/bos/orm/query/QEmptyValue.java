/* Stand-in for the ORM's marker value of a condition that asks for an empty field. */
package kd.bos.orm.query;

import java.io.Serializable;

public final class QEmptyValue implements Serializable {

    private static final long serialVersionUID = 1L;
}
