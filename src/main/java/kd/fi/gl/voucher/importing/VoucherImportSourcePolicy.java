/*
 * Decides whether a source type is allowed in bulk voucher import by exact, case-sensitive
 * membership in a fixed set of three codes.
 */
package kd.fi.gl.voucher.importing;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 凭证批量导入时的单据来源策略
 */
public class VoucherImportSourcePolicy {

    /**
     * Immutable, so the set getAllowedSources returns cannot be changed by callers; a null
     * argument is simply not contained.
     */
    private final Set<String> allowedSources = ImmutableSet.of("8", "1", "c");

    /**
     * 根据传入单据来源判断是否可导入
     *
     * @param voucherSourceType 待校验的凭证导入单据来源
     * @return boolean 允许/禁止
     */
    public boolean isAllowed(String voucherSourceType) {
        return allowedSources.contains(voucherSourceType);
    }

    public Set<String> getAllowedSources() {
        return allowedSources;
    }
}
