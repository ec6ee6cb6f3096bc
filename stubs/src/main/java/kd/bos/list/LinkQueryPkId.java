/* Stand-in for the platform's primary key of a record a list was opened to show (link query). */
package kd.bos.list;

public class LinkQueryPkId {

    private final Object pkId;

    public LinkQueryPkId(Object pkId) {
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }
}
