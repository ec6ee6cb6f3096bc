/* Stand-in for the platform's language of the current request: one language (zh_CN) here. */
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
