/*
 * What the account sum tree needs to place OLAP rows: the layout of the rows, the long number of
 * each account master per org, and the account id of each long number per org.
 */
package kd.fi.gl.business.service.olap.sumtree;

import com.google.common.collect.Table;

import kd.bos.algo.RowMeta;

/**
 * <p>
 * 科目余额汇总上下文
 * </p >
 */
public class AccBalSumContext {

    private final RowMeta rowMeta;

    private final Table<Long, Long, String> org2AcctMid2LongNum;

    private final Table<Long, String, Long> org2LongNum2AcctMid;

    public AccBalSumContext(RowMeta rowMeta, Table<Long, Long, String> org2AcctMid2LongNum,
                            Table<Long, String, Long> org2LongNum2AcctMid) {
        this.rowMeta = rowMeta;
        this.org2AcctMid2LongNum = org2AcctMid2LongNum;
        this.org2LongNum2AcctMid = org2LongNum2AcctMid;
    }

    /**
     * 按组织和科目长编码取科目id
     */
    public Long getMidByLongNum(Long org, String longNum) {
        return org == null || longNum == null ? null : org2LongNum2AcctMid.get(org, longNum);
    }

    String getLongNum(Long org, Long accountMasterId) {
        return org == null || accountMasterId == null ? null : org2AcctMid2LongNum.get(org, accountMasterId);
    }

    RowMeta getRowMeta() {
        return rowMeta;
    }
}
