/*
 * Replacement of the base-data module's account long number: a long number such as 1001_01 whose
 * child filter matches that account and every account below it (1001_01_xx ...).
 */
package kd.fi.bd.business.vo;

import kd.bos.orm.query.QFilter;

public class AccLongNum {

    /** The separator of the levels of an account long number. */
    public static final String SEPARATOR = "_";

    private final String longNumber;

    public AccLongNum(String longNumber) {
        this.longNumber = longNumber;
    }

    /** longnumber = this one, or longnumber starting with this one and the separator. */
    public QFilter getChildFilter() {
        // '_' is a LIKE wildcard: it is escaped, so 1001 does not match 10011.
        String escaped = longNumber.replace(SEPARATOR, "\\" + SEPARATOR);
        return new QFilter("longnumber", "=", longNumber)
                .or(new QFilter("longnumber", "like", escaped + "\\" + SEPARATOR + "%"));
    }
}
