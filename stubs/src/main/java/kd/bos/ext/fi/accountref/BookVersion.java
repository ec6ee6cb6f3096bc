/* Stand-in for the finance extension's book-version (gl_book_version) field names. */
package kd.bos.ext.fi.accountref;

public class BookVersion {

    /** The field holding the id of a reference, e.g. oldaccttab_id. */
    public static String id_(String property) {
        return property + "_id";
    }
}
