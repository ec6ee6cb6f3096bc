/*
 * Distributes a diff analysis result's unmatched in and out amounts over its diff lines and pairs
 * each line with counterpart check lines, recording a diff item and direction for every pair.
 * match walks the diff VOs in order and asks the subclass three things: how much of each line to
 * take (getDiffMatchAmt), which check VOs to try (getCheckVOs) and how much each pair absorbs
 * (matchCheckVO). It then looks the diff item up in diffItemMap. The in and out remainders are
 * kept in local variables and written back to diffDealInfo at the end.
 */
package kd.fi.gl.govt.business.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.fi.gl.govt.business.vo.DiffDealLineVO;
import kd.fi.gl.govt.business.vo.DiffDealResult;
import kd.fi.gl.govt.business.vo.DiffDealVO;
import kd.fi.gl.govt.enums.DiffTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 差异项匹配抽象类
 *
 */
public abstract class AbstractDIffItemMatcher implements IDiffItemMatcher {
    /*参与匹配的差异分析单*/
    private DiffDealResult diffDealInfo;
    /*差异项 <差异类型， <对方科目+本方科目，差异项>>*/
    private Map<String, Map<String, Long>> diffItemMap;

    /*试算模式下，差异项为空也继续匹配*/
    private boolean isMock;

    /**
     * diffItemMap is only read here, keyed first by diff type and then by 'check-diff' or 'check-'
     * account-number keys. isMock lets lines be recorded even when the item id is missing.
     */
    protected AbstractDIffItemMatcher(DiffDealResult diffDealInfo,
                                      Map<String, Map<String, Long>> diffItemMap,
                                      boolean isMock) {
        this.diffDealInfo = diffDealInfo;
        this.diffItemMap = diffItemMap;

        this.isMock = isMock;
    }

    @Override
    public void match() {
        // 当前差异是否满足差异匹配
        if (!diffDealInfo.isSuccess()) {
            return;
        }
        BigDecimal inDiffNAmt = diffDealInfo.getInDiffNAmt();
        BigDecimal outDiffNAmt = diffDealInfo.getOutDiffNAmt();
        // When both remainders are zero there is nothing to distribute, and diffDealInfo is left
        // untouched, including its success flag.
        if (inDiffNAmt.compareTo(BigDecimal.ZERO) == 0 && outDiffNAmt.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        // Set only when a diff item is missing outside mock mode, so that the outer loop can stop
        // after the inner break.
        boolean notMatchItem = false;
        for (DiffDealVO diffVO : diffDealInfo.getDiffVOs()) {
            // 已经匹配完成
            if (inDiffNAmt.compareTo(BigDecimal.ZERO) == 0 && outDiffNAmt.compareTo(BigDecimal.ZERO) == 0) {
                break;
            }
            // 当前分录已备注
            if (diffVO.isMatch()) {
                continue;
            }

            // OUT_IN OTHER在对方分录上， IN在本方分录上
            BigDecimal unMatchAmt = BigDecimal.ZERO;
            String difftype = diffVO.getDiffType().getValue();
            // FI_IN and BG_IN lines draw on the in remainder, and every other type, such as OTHER,
            // draws on the out remainder. The same split later decides which remainder is reduced.
            if (DiffTypeEnum.FI_IN.getValue().equals(difftype) ||
                    DiffTypeEnum.BG_IN.getValue().equals(difftype)) {
                unMatchAmt = inDiffNAmt;
            } else {
                unMatchAmt = outDiffNAmt;
            }
            if (unMatchAmt.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            // 根据差异金额待匹配 本次匹配的金额
            BigDecimal diffMatchAmt = getDiffMatchAmt(unMatchAmt, diffVO.getDiffAmt());
            if (diffMatchAmt.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            // 需要匹配的分录
            List<DiffDealVO> values = getCheckVOs(diffMatchAmt.abs());
            // getCheckVOs receives the absolute amount. A null list means there are no candidates
            // and the line is skipped, while an empty list just runs no pairs.
            if (values == null) {
                continue;
            }

            for (int i = 0; i < values.size(); i++) {
                // Tells the subclass this is the final candidate, which DefaultDIffItemMatcher
                // uses to absorb whatever is left.
                boolean isLastRow = i == values.size() - 1;
                DiffDealVO checkVO = values.get(i);
                BigDecimal matchAmt = matchCheckVO(diffVO, checkVO, diffMatchAmt, isLastRow);

                if (matchAmt.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }

                Pair<Long, String> matchDiffItem = matchDiffItem(difftype, checkVO.getAccountNum(), diffVO.getAccountNum());
                Long diffItemId = matchDiffItem.getKey();
                // In mock mode a null or zero id is accepted and stored on the line as it is.
                if (!isMock && (diffItemId == null || diffItemId == 0)) {
                    diffDealInfo.setSuccess(false);
                    /*差异项为空，匹配失败，停止后续匹配*/
                    notMatchItem = true;
                    break;
                }

                // 分录匹配成功
                String diffDC = matchDiffItem.getValue();
                // diffDC must parse as an integer, or Integer.parseInt throws. The matched amount
                // is multiplied by it, so 20 with -1 gives -20.
                DiffDealLineVO diffDealLineVO = new DiffDealLineVO(checkVO, diffVO,
                        diffItemId, diffDC, matchAmt.multiply(BigDecimal.valueOf(Integer.parseInt(diffDC))));
                diffVO.addLineVO(diffDealLineVO);

                if (DiffTypeEnum.FI_IN.getValue().equals(difftype) ||
                        DiffTypeEnum.BG_IN.getValue().equals(difftype)) {
                    inDiffNAmt = inDiffNAmt.subtract(matchAmt);
                } else {
                    outDiffNAmt = outDiffNAmt.subtract(matchAmt);
                }

                // Until the subclass marks the diff VO matched, its target shrinks by each pair:
                // 30 minus 10 leaves 20 for the next candidate. Once it is marked, the remaining
                // candidates are not tried.
                if (!diffVO.isMatch()) {
                    diffMatchAmt = diffMatchAmt.subtract(matchAmt);
                    continue;
                }
                // 当前差异分录已匹配完，不再匹配其余对方分录
                break;
            }
            if (notMatchItem) {
                break;
            }
        }

        // 已匹配完成 剩余金额
        diffDealInfo.setInDiffNAmt(inDiffNAmt);
        // Written back even when matching stopped on a missing item, so the result keeps the
        // amounts already paired.
        diffDealInfo.setOutDiffNAmt(outDiffNAmt);
    }

    /**
     * 根据差异类型，对方科目以及本方科目 获取差异项
     *
     * @param checkActNum 对方科目代码
     * @param diffActNum  本方科目代码
     * @return 匹配的差异项ID，及借贷方向
     */
    private Pair<Long, String> matchDiffItem(String diffType, String checkActNum, String diffActNum) {
        Long diffItemId = getDiffItem(diffType, checkActNum, diffActNum);

        // If the fallback to OTHER is taken, both the id and the direction come from OTHER.
        String dc = DiffTypeEnum.getEnumByType(diffType).getDc();
        if (diffItemId == null || diffItemId == 0) {
            /*根据差异类型无法自动匹配差异项就按其他类型取其他所对应的差异项，并且借贷方向也按“其他”所对应的方向取*/
            diffItemId = getDiffItem(DiffTypeEnum.OTHER.getValue(), checkActNum, diffActNum);
            dc = DiffTypeEnum.getEnumByType(DiffTypeEnum.OTHER.getValue()).getDc();
        }
        return Pair.of(diffItemId, dc);
    }

    /**
     * 根据对方科目+本方科目，找到对应的差异项，匹配不到取只有对方科目的
     */
    private Long getDiffItem(String diffIType, String checkActNum, String diffActNum) {
        // Zero is returned when the type has no entries, but a key miss returns null from Map.get,
        // so callers test for both.
        Long diffItemId = 0L;
        Map<String, Long> diffITypeMap = diffItemMap.get(diffIType);
        if (diffITypeMap == null || diffITypeMap.isEmpty()) {
            return diffItemId;
        }
        // Keys mirror DiffItemQueryServiceImpl: checking account 1001 with diff account 2001 tries
        // '1001-2001' first, then '1001-', the entry without a diff account.
        diffItemId = diffITypeMap.get(checkActNum + "-" + diffActNum);
        if (diffItemId == null || diffItemId == 0) {
            diffItemId = diffITypeMap.get(checkActNum + "-");
        }
        return diffItemId;
    }

    /**
     * 根据 差异分析单 未匹配金额 以及 当前分录的金额 获取 本次需要匹配的分录金额
     * 比如 差异分析单 需要备注的金额为 20，
     * 当前分录的金额 为100
     *
     * 结果就为 20
     *
     * @param unMatchAmt 差异分析单当前未匹配完的金额
     * @param diffAmt    当前分录相较对方分录的差额
     * @return 本次需要匹配的金额
     */
    protected abstract BigDecimal getDiffMatchAmt(BigDecimal unMatchAmt, BigDecimal diffAmt);

    /**
     * 获取可匹配的分录
     *
     * @param diffMatchAmt 本次需要匹配的金额
     * @return 可匹配的分录
     */
    abstract protected List<DiffDealVO> getCheckVOs(BigDecimal diffMatchAmt);


    /**
     * 差异分录与对方分录匹配
     *
     * @param diffVO          差异分录
     * @param checkVO         对方分录
     * @param diffMatchAmt    需要匹配的金额
     * @param isLastSameCheck 是否是可匹配对方分录中的最后一条
     * @return 本次匹配的金额
     */
    abstract protected BigDecimal matchCheckVO(DiffDealVO diffVO,
                                               DiffDealVO checkVO,
                                               BigDecimal diffMatchAmt,
                                               boolean isLastSameCheck);

}
