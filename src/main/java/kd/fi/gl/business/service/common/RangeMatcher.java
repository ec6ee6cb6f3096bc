/*
 * Maps a value to a factor by a rule text of ranges, e.g. "1-2:5;2-3:4;3-:1": segments are separated
 * by ';', each is "low-high:factor" with the range low inclusive and high exclusive, and an empty
 * high leaves the range open. The first range holding the value gives its factor; a value in no
 * range, or a blank or malformed rule, gives 1, so that a factor leaves a batch size unchanged.
 */
package kd.fi.gl.business.service.common;

/**
 * <p>
 * 区间匹配：按区间规则取值对应的系数
 * </p >
 */
public class RangeMatcher {

    private static final int DEFAULT_VALUE = 1;

    private RangeMatcher() {
    }

    /**
     * 按区间规则查找值对应的系数
     *
     * @param rule  区间规则，如 "1-2:5;2-3:4;3-:1"
     * @param value 值
     * @return 系数
     */
    public static int findValue(String rule, int value) {
        if (rule == null || rule.trim().isEmpty()) {
            return DEFAULT_VALUE;
        }
        for (String segment : rule.split(";")) {
            int colon = segment.indexOf(':');
            int dash = segment.indexOf('-');
            if (colon < 0 || dash < 0 || dash > colon) {
                return DEFAULT_VALUE;
            }
            try {
                int low = Integer.parseInt(segment.substring(0, dash).trim());
                String highText = segment.substring(dash + 1, colon).trim();
                int factor = Integer.parseInt(segment.substring(colon + 1).trim());
                if (value >= low && (highText.isEmpty() || value < Integer.parseInt(highText))) {
                    return factor;
                }
            } catch (NumberFormatException e) {
                return DEFAULT_VALUE;
            }
        }
        return DEFAULT_VALUE;
    }
}
