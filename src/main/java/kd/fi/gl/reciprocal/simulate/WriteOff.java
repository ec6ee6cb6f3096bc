/*
 * Declares the reciprocal write-off operations. Simulated write-off over schemes returns DataSets,
 * as remaining detail or grouped sums. Automatic first-in-first-out write-off of one scheme is
 * saved.
 */
package kd.fi.gl.reciprocal.simulate;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.ReciprocalScheme;

/**
 * 往来核销的入口：模拟核销（账龄、往来余额报表用，不保存）与余额方式（先进先出）的自动核销
 */
public interface WriteOff {

    /**
     * Each call returns a new WriteOffImpl.
     */
    static WriteOff getWriteOffInstance() {
        return new WriteOffImpl();
    }

    /**
     * 模拟核销的剩余明细；给了分组字段时按分组字段（及辅助核算字段）分组、对求和字段求和
     */
    DataSet schemeSimulateWriteOff(List<ReciprocalScheme> schemes, List<WriteOffField> groupFields,
                                   List<WriteOffField> sumFields, List<String> flexFiels);

    /**
     * 模拟核销的剩余明细
     */
    DataSet schemeSimulateWriteOffDetail(List<ReciprocalScheme> schemes);

    /**
     * 模拟核销的剩余金额按账龄区间汇总
     */
    DataSet schemeSimulateWriteOffSummary(List<ReciprocalScheme> schemes);

    /**
     * 按方案自动核销（先进先出）并保存
     */
    void schemeAutoWriteOff(ReciprocalScheme scheme);
}
