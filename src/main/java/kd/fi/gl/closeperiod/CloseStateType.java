/*
 * Classifies a close-state row as a period close or an anti-close by reading its optype field.
 */
package kd.fi.gl.closeperiod;

import kd.bos.algo.Row;

public enum CloseStateType {
    CLOSE,ANTI_CLOSE;
    public static boolean isClosePeriod(Row closeStateRow) {
        final CloseStateType closestateType = of(closeStateRow);
        return closestateType == CloseStateType.CLOSE;
    }

    public static boolean isAntiClosePeriod(Row closeStateRow) {
        final CloseStateType closestateType = of(closeStateRow);
        return closestateType == CloseStateType.ANTI_CLOSE;
    }

    public static  CloseStateType of(Row closeStateRow){
         // Only the string "2" maps to ANTI_CLOSE; any other value, including null, yields CLOSE.
         return "2".equals(closeStateRow.getString("optype"))?CloseStateType.ANTI_CLOSE:CloseStateType.CLOSE;
    }
}
