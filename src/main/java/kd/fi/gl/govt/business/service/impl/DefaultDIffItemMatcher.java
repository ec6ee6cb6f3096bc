/*
 * Matches diff lines against every counterpart line flagged isSame. One diff line may consume
 * several counterpart lines until its amount is used up, and the last candidate takes whatever
 * remains.
 */
package kd.fi.gl.govt.business.service.impl;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.fi.gl.govt.business.service.AbstractDIffItemMatcher;
import kd.fi.gl.govt.business.vo.DiffDealResult;
import kd.fi.gl.govt.business.vo.DiffDealVO;

/**
 * 带出余额 与 原币金额一致
 */
public class DefaultDIffItemMatcher extends AbstractDIffItemMatcher {
    private List<DiffDealVO> checkVOs;

    public DefaultDIffItemMatcher(DiffDealResult diffDealInfo,
                                  Map<String, Map<String, Long>> diffItemMap,
                                  boolean isMock) {
        super(diffDealInfo, diffItemMap, isMock);

        // The isSame check VOs are captured once here, and getCheckVOs returns this same list for
        // every amount.
        checkVOs = diffDealInfo.getCheckVOs().stream()
                .filter(x -> x.isSame()).collect(Collectors.toList());
    }


    @Override
    protected BigDecimal getDiffMatchAmt(BigDecimal unMatchAmt, BigDecimal diffAmt) {
        //当未匹配金额小于差额，那么差异总额为未匹配的额度
        BigDecimal diffMatchAmt = unMatchAmt;
        // Takes the smaller magnitude with the sign of unMatchAmt: unmatched -150 against diff 100
        // gives -100.
        if (unMatchAmt.abs().compareTo(diffAmt.abs()) >= 0) {
            // 当未匹配金额大于差额,那么差异总额为这一条分录的差额
            int dc = unMatchAmt.compareTo(BigDecimal.ZERO) >= 0 ? 1 : -1;
            diffMatchAmt = diffAmt.abs().multiply(new BigDecimal(dc));
        }

        return diffMatchAmt;
    }

    @Override
    protected List<DiffDealVO> getCheckVOs(BigDecimal diffMatchAmt) {
        return checkVOs;
    }

    @Override
    protected BigDecimal matchCheckVO(
            DiffDealVO diffVO,
            DiffDealVO checkVO,
            BigDecimal diffMatchAmt,
            boolean isLastRow) {
        // A counterpart that is already used up is skipped, except the last one, which must take
        // the rest.
        if (checkVO.isMatch() && !isLastRow) {
            return BigDecimal.ZERO;
        }
        BigDecimal matchAmt = BigDecimal.ZERO;
        BigDecimal remainAmt = checkVO.getRemainAmt();
        // 如果当前是最后一条对方分录，则直接使用差异未匹配额度匹配完
        if (isLastRow) {
            // The last candidate absorbs the full amount even beyond its remainder, which then
            // goes negative and is set to zero below.
            matchAmt = diffMatchAmt;
        }else if (remainAmt.abs().compareTo(diffMatchAmt.abs()) >= 0) {
            matchAmt = diffMatchAmt;
        } else {
            // This is a partial take: with diffMatchAmt -30 and remainder 10, matchAmt is -10 and
            // the counterpart becomes matched.
            int dc = diffMatchAmt.compareTo(BigDecimal.ZERO) >= 0 ? 1 : -1;
            // 正负与需要匹配的差异金额方向一致
            matchAmt = remainAmt.abs().multiply(new BigDecimal(dc));
        }
        remainAmt = remainAmt.subtract(matchAmt.abs());

        if (remainAmt.compareTo(BigDecimal.ZERO) <= 0) {
            checkVO.setMatch(true);
            checkVO.setRemainAmt(BigDecimal.ZERO);
        } else {
            checkVO.setRemainAmt(remainAmt);
        }
        // 全部匹配完， 修改当前差异行 已完成， 匹配多行对方分录
        if (diffMatchAmt.compareTo(matchAmt) == 0) {
            // Only a full take marks the diff VO matched, which makes the abstract loop stop
            // trying further counterparts.
            diffVO.setMatch(true);
        }
        return matchAmt;
    }
}
