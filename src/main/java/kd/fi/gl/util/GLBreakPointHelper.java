/*
 * Works with numbers made of a prefix and a trailing digit run. generateRange lists the numbers
 * lying strictly between two numbers with the same prefix, keeping the start number's zero
 * padding, and it runs extractNumber, validateExtraction and formatNumber in that order.
 * getBreakNum gives the number just before a given one.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;

public class GLBreakPointHelper {

    /**
     * The lazy prefix lets the digit group take the whole trailing run, so AB0012 splits into AB
     * and 0012.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^(.*?)(\\d+)$");


	public static List<String> generateRange(String startNumber, String lastNumber) {

        return generateRange(startNumber, lastNumber, 1);
    }

    public static List<String> generateRange(String startNumber, String lastNumber, int step) {

        List<String> result = new ArrayList<>();
        // Null bounds give an empty list instead of an exception.
        if (startNumber == null || lastNumber == null) {

            return result;
        }

        NumberExtraction startExtNum = extractNumber(startNumber);
        NumberExtraction endExtNum = extractNumber(lastNumber);
        // A prefix mismatch is reported before the order and step checks.
        validateExtraction(startExtNum, endExtNum);
        long startNum = startExtNum.number;
        long endNum = endExtNum.number;
        String prefix = startExtNum.prefix;
        // The padding width comes from the start number only.
        int numberLength = startExtNum.numberLength;
        if (startNum >= endNum) {

            throw new IllegalArgumentException(ResManager.loadKDString("起始编号必须小于结束编号。",
                    "GLBreakPointHelper_2", "fi-gl-common"));
        }
        if (step <= 0) {

            throw new IllegalArgumentException(ResManager.loadKDString("步长必须大于0。",
                    "GLBreakPointHelper_1", "fi-gl-common"));
        }

        // Both ends are excluded: A001 to A005 yields A002, A003, A004, and with step 2 only A003.
        for (long i = startNum + step; i < endNum; i += step) {

            String numberStr = formatNumber(i, numberLength);
            result.add(prefix + numberStr);
        }

        return result;
    }

    protected static NumberExtraction extractNumber(String number) {

        Matcher matcher = NUMBER_PATTERN.matcher(number);
        if (matcher.matches()) {

            String prefix = matcher.group(1);
            String numberStr = matcher.group(2);
            // Long.parseLong throws NumberFormatException when the digit run exceeds the long
            // range.
            long num = Long.parseLong(numberStr);
            return new NumberExtraction(prefix, num, numberStr.length(), number);
        }

        throw new IllegalArgumentException(ResManager.loadKDString("字符串格式不正确: %s。",
                "GLBreakPointHelper_0", "fi-gl-common", number));
    }

    protected static void validateExtraction(NumberExtraction ext1, NumberExtraction ext2) {
        if (!ext1.prefix.equals(ext2.prefix)) {
            throw new IllegalArgumentException("PreFix match failed: '" + ext1.prefix + "' vs '" + ext2.prefix + "'");
        }
    }

    protected static String formatNumber(long number, int length) {

        // Pads with zeros up to length but never truncates, so 1000 with length 3 stays 1000.
        return String.format("%0" + length + "d", number);
    }


    /**
     * Parsed parts of one number; original keeps the whole input string.
     */
    static class NumberExtraction {

        String prefix;
        long number;
        int numberLength;
        String original;

        NumberExtraction(String prefix, long number, int numberLength, String original) {
            this.prefix = prefix;
            this.number = number;
            this.numberLength = numberLength;
            this.original = original;
        }
    }

    /**
     * 获取断号编号
     *
     * @param number
     * @return
     */
    public static String getBreakNum(String number) {

        // Unlike NUMBER_PATTERN, the prefix must end in a non-digit or be absent, so an all-digit
        // input like 0005 gets an empty prefix.
        Pattern pattern = Pattern.compile("^(.*?[^0-9])?([0-9]+)$");
        Matcher matcher = pattern.matcher(number);
        // Input without trailing digits is returned unchanged.
        if (!matcher.find()) {
            return number;
        }
        String prefix = matcher.group(1) != null ? matcher.group(1) : "";
        String numberStr = matcher.group(2);
        int numberLength = numberStr.length();
        // Parsed as int, so digit runs beyond the int range throw NumberFormatException.
        int currentNumber = Integer.parseInt(numberStr);
        // Values 0 and 1 come back unchanged; otherwise the width is kept, so V0010 returns V0009.
        if (currentNumber <= 1) {
            return number;
        }
        int previousNumber = currentNumber - 1;
        String formattedPrevious = String.format("%0" + numberLength + "d", previousNumber);
        return prefix + formattedPrevious;
    }
}
