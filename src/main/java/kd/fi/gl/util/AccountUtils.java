/*
 * Cannot be instantiated and declares no members besides its private constructor.
 */
package kd.fi.gl.util;

/**
 * 科目工具（类名用作科目查询的跟踪标识）
 */
public class AccountUtils {

    private AccountUtils() {
    }
}
