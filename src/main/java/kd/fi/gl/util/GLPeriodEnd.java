/*
 * Groups data types used in period-end processing. The outer class only serves as their container
 * and cannot be instantiated.
 */
package kd.fi.gl.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 期末处理用到的数据
 */
public class GLPeriodEnd {

    private GLPeriodEnd() {
    }

    /**
     * 期末调汇用的一个币别的最新汇率：币别（id、编码、名称）、汇率类型、折算方式、汇率、调整汇率和生效日期
     */
    public static class AdjExchRateLatest implements Serializable {

        /**
         * A fixed version keeps serialized instances readable as long as the fields stay the same.
         */
        private static final long serialVersionUID = 1L;

        private final long cyId;
        private final String cyNumber;
        private final String cyName;
        private final String exctype;
        private final String convertmode;
        private final BigDecimal rate;
        private final BigDecimal adjRate;
        private final Date effectdate;

        /**
         * Every field is final and set only here, so an instance does not change after creation.
         * Both the plain rate and the adjustment rate travel together in one object, and
         * Serializable lets the whole object be written with Java serialization.
         */
        public AdjExchRateLatest(long cyId, String cyNumber, String cyName, String exctype, String convertmode,
                BigDecimal rate, BigDecimal adjRate, Date effectdate) {
            this.cyId = cyId;
            this.cyNumber = cyNumber;
            this.cyName = cyName;
            this.exctype = exctype;
            this.convertmode = convertmode;
            this.rate = rate;
            this.adjRate = adjRate;
            this.effectdate = effectdate;
        }

        public long getCyId() {
            return cyId;
        }

        public String getCyNumber() {
            return cyNumber;
        }

        public String getCyName() {
            return cyName;
        }

        public String getExctype() {
            return exctype;
        }

        public String getConvertmode() {
            return convertmode;
        }

        public BigDecimal getRate() {
            return rate;
        }

        public BigDecimal getAdjRate() {
            return adjRate;
        }

        public Date getEffectdate() {
            return effectdate;
        }
    }
}
