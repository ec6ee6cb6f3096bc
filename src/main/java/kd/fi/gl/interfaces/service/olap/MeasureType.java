/*
 * The measures of the balance cube in the OLAP store, named as the balance fields they hold. A
 * selector entry naming one of them is a measure (summed); any other entry is a dimension.
 */
package kd.fi.gl.interfaces.service.olap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>
 * Olap余额度量
 * </p >
 */
public enum MeasureType {
    /**
     * 期初（原币）
     */
    beginfor,
    /**
     * 期初（本位币）
     */
    beginlocal,
    /**
     * 借方发生（原币）
     */
    debitfor,
    /**
     * 贷方发生（原币）
     */
    creditfor,
    /**
     * 借方发生（本位币）
     */
    debitlocal,
    /**
     * 贷方发生（本位币）
     */
    creditlocal,
    /**
     * 期末（原币）
     */
    endfor,
    /**
     * 期末（本位币）
     */
    endlocal;

    /**
     * 全部度量名称
     */
    public static final Set<String> VALUE_NAMES = Collections.unmodifiableSet(
            Arrays.stream(values()).map(Enum::name).collect(Collectors.toSet()));
}
