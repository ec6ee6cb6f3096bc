package kd.fi.gl.voucher.carryover.genentry;

import java.util.Map;

import kd.fi.bd.rate.IRateCalculator;
import kd.fi.gl.common.VoucherInfo;

/**
 * 分录生成器：先由参数准备好生成所需的数据（build），再把生成的分录追加到凭证上（generateEntry）
 */
public interface IEntryGenerator {

    /**
     * 从参数中取得生成所需的上下文并做准备，返回自身
     */
    IEntryGenerator build(Map<String, Object> paramMap);

    /**
     * 生成分录，追加到凭证上
     */
    void generateEntry(VoucherInfo voucherInfo);

    /**
     * 原币到本位币的汇率计算器
     */
    IRateCalculator getRateCalculator();
}
