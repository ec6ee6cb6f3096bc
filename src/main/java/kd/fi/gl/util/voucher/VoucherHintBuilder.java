/*
 * Builds a sharding hint that points queries on t_gl_voucher at the shards holding the given
 * voucher ids, matching fid against them.
 */
package kd.fi.gl.util.voucher;

import java.util.Collection;

import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;

/**
 * 凭证分片提示：按凭证 ID 定位凭证所在的分片
 */
public class VoucherHintBuilder {

    private VoucherHintBuilder() {
    }

    /**
     * 按凭证主键建立分片提示，用完关闭
     */
    public static ShardingHintContext buildPKHint(Collection<Long> voucherIds) {
        return ShardingHintContext.createAndSet("t_gl_voucher", new HintCondition("fid", "in", voucherIds));
    }
}
