/*
 * Appends a suffix only when it is missing, e.g. "Done" with "。" gives "Done。".
 */
package kd.fi.gl.util;

/**
 * 提示信息的处理
 */
public class TipsUtils {

    private TipsUtils() {
    }

    /**
     * 信息以结束符（如句号）结尾，未以它结尾时补上
     */
    public static String safeSuffix(String message, String suffix) {
        return message.endsWith(suffix) ? message : message + suffix;
    }
}
