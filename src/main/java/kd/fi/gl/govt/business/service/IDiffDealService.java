/*
 * Declares the service around diff processing records tied to business vouchers. It keeps those
 * records in step with vouchers and their source ids, presets diff items for a set of vouchers,
 * and loads, trial-runs or saves the diff lines of one analysis. Query helpers report whether a
 * record is annotated and whether edited entries touch account, direction or original amount
 * fields. Other helpers find or delete records by voucher.
 */
package kd.fi.gl.govt.business.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.gl.govt.business.vo.DiffDealResult;
import kd.fi.gl.govt.business.vo.DiffDealVO;

public interface IDiffDealService {

    /**
     * 同步差异单，复制业务单据与主档一致字段到差异处理单
     * @param voucherIds 凭证id
     */
    void synDiffDeal(Set<Long> voucherIds, Set<Long> originalIds);

    /**
     * 预设差异项
     * @param vchIds 待预设的凭证id
     * @param needCheck 是否需要校验
     */
    int preset(Set<Long> vchIds, boolean needCheck);

    /**
     *
     * @param id 差异处理id
     * @return 已备注或含有备注（删除未提交）的差异都为已备注
     */
    boolean isCanDesign(Long id);

    /**
     * 加载差异数据
     * @param id 差异分析单Id
     * @return 返回差异分析单信息
     */
    DiffDealResult loadDiffDealInfo(Long id);

    /**
     * 试算
     * @param id 差异分析单Id
     */
    DiffDealResult mockPreset(Long id);

    /**
     * 保存差异分录、科目
     * @param id 差异分析单Id
     * @param diffVOs 差异分析分录VO
     * @return 本次备注以后还有未备注完的分录，及剩余金额，内容
     */
    DiffDealResult diffDesign(Long id, List<DiffDealVO> diffVOs, boolean isMock);

    /**
     * 通过过滤条件查询匹配的业务单据Id
     */
    Set<Long> queryDesignVch(List<Object> filters);

    /**
     * 是否已备注
     * @return 已备注
     */
    boolean isDesign(Long id);

    /**
     * 判断用户是否修改了业务单据中影响差异处理分录 原始科目、原始借贷方向、原币金额
     * @param entryVOs 修改后的收、付款分录
     * @return 用户是否修改了影响差异处理分录的字段
     */
    boolean isDiffPropChange(DynamicObjectCollection entryVOs);

    /**
     * 判断业务单据是否存在匹配的差异处理单
     * @param vchId 业务凭证id
     * @param originalId 来源id
     * @return true：存在，false：不存在
     */
    boolean exisDiffRecord(Long vchId, Long originalId);

    /**
     * 删除收、付款添加分录
     * @param vchIds 业务凭证ids
     */
    void delDiffRecord(Set<Long> vchIds);
}
