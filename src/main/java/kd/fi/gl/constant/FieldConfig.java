/*
 * Gives the names of an entity's org and book-type fields, falling back to org and booktype for
 * entities not listed.
 */
package kd.fi.gl.constant;

import java.util.HashMap;
import java.util.Map;

import kd.fi.gl.common.Tuple;

/**
 * 各实体的组织字段与账簿类型字段的标识
 */
public class FieldConfig {

    /**
     * 不用默认字段名（org、booktype）的实体
     */
    private static final Map<String, Tuple<String, String>> ORG_AND_BOOKTYPE = new HashMap<>(8);

    static {
        // Only these four entities differ from the defaults, and in each case only the book-type
        // field name differs.
        ORG_AND_BOOKTYPE.put("gl_accountbook", new Tuple<>("org", "bookstype"));
        ORG_AND_BOOKTYPE.put("gl_adjustexchangerate", new Tuple<>("org", "bookstype"));
        ORG_AND_BOOKTYPE.put("gl_autotrans", new Tuple<>("org", "bookstype"));
        ORG_AND_BOOKTYPE.put("gl_voucheramortacheme", new Tuple<>("org", "accountbooks"));
    }

    private FieldConfig() {
    }

    /**
     * @return item1 组织字段，item2 账簿类型字段（每次返回新的二元组）
     */
    public static Tuple<String, String> getOrgAndBookTypeFieldKey(String entityName) {
        Tuple<String, String> keys = ORG_AND_BOOKTYPE.get(entityName);
        // A new Tuple is returned each time because Tuple's fields are public and writable, so a
        // caller that changes the result cannot alter the table.
        return keys == null ? new Tuple<>("org", "booktype") : new Tuple<>(keys.item1, keys.item2);
    }
}
