/* Stand-in for the ORM's choice of whether a query drops repeated rows. */
package kd.bos.orm.query;

public interface Distinctable {

    boolean isDistinct();
}
