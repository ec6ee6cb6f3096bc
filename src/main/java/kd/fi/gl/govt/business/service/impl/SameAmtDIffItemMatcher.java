/*
 * Matches a diff line only when an isSame counterpart line has exactly the same absolute amount.
 * Each diff line pairs with one counterpart, and both are consumed in full.
 */
package kd.fi.gl.govt.business.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.gl.govt.business.service.AbstractDIffItemMatcher;
import kd.fi.gl.govt.business.vo.DiffDealResult;
import kd.fi.gl.govt.business.vo.DiffDealVO;

/**
 * 根据金额匹配 相同金额，只要一条取一条，直接匹配完
 */
public class SameAmtDIffItemMatcher extends AbstractDIffItemMatcher {
    // 对方分录 金额 => 分录
    private Map<BigDecimal, List<DiffDealVO>> checkVOMap = new HashMap<>();
    public SameAmtDIffItemMatcher(DiffDealResult diffDealInfo,
                                  Map<String, Map<String, Long>> diffItemMap,
                                  boolean isMock) {
        super(diffDealInfo, diffItemMap, isMock);
        diffDealInfo.getCheckVOs().stream().forEach(x -> {
            if (!x.isSame()) {
                return;
            }
            // Counterparts are grouped by absolute local amount. BigDecimal keys compare with
            // equals, which includes scale, so 20 and 20.00 land in different lists.
            List<DiffDealVO> values = checkVOMap.computeIfAbsent(x.getAmountlocal().abs(), k -> new ArrayList<>());
            values.add(x);
        });
    }


    @Override
    protected BigDecimal getDiffMatchAmt(BigDecimal unMatchAmt, BigDecimal diffAmt) {
        // 当前行与候选行 最大可匹配差异额度
        BigDecimal diffMatchAmt = BigDecimal.ZERO;
        // Returns the signed diff amount only when the unmatched remainder covers it: remainder 50
        // with diff -20 gives 20, but remainder 10 with diff 20 gives zero. A zero result means
        // the line is skipped rather than partly matched.
        if (unMatchAmt.abs().compareTo(diffAmt.abs()) >= 0) {
            // 当未匹配金额大于差额,差异金额为这一条分录的差额
            int dc = unMatchAmt.compareTo(BigDecimal.ZERO) >= 0 ? 1 : -1;
            diffMatchAmt = diffAmt.abs().multiply(new BigDecimal(dc));
        }

        return diffMatchAmt;
    }

    @Override
    protected List<DiffDealVO> getCheckVOs(BigDecimal diffMatchAmt) {
        // The abstract loop passes the absolute amount. A null result means no counterpart has
        // that amount, so the line is skipped.
        return checkVOMap.get(diffMatchAmt);
    }

    @Override
    protected BigDecimal matchCheckVO(
            DiffDealVO diffVO,
            DiffDealVO checkVO,
            BigDecimal diffMatchAmt,
            boolean isLastRow) {
        // A used counterpart is skipped so the next one in the same list can be paired. Otherwise
        // the whole amount is taken, and the diff VO's flag stops further candidates.
        if (checkVO.isMatch()) {
            return BigDecimal.ZERO;
        }

        // 因为是相同金额， 只要一条，直接可以 完成匹配了
        diffVO.setMatch(true);

        checkVO.setMatch(true);
        checkVO.setRemainAmt(BigDecimal.ZERO);

        diffVO.setMatch(true);

        return diffMatchAmt;
    }
}
