/*
 * Replacement of the base-data module's punctuation of the user's language: the texts here are
 * Chinese, so the full stop is "。".
 */
package kd.fi.bd.util;

public class MultiLangPunc {

    public static String fullStop() {
        return "。";
    }

    /** The comma that separates the items of a list in a message. */
    public static String comma() {
        return "，";
    }
}
