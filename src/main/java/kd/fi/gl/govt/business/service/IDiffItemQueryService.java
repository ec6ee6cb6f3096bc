package kd.fi.gl.govt.business.service;

import java.util.Map;
import java.util.Set;

/**
 * 差异对照表基础数据查询
 *
 */
public interface IDiffItemQueryService {
    /**
     *  根据凭证对方科目代码, 获取所有差异项
     *  如果accountNums为null 查询组织所有差异项
     * @param accountNums 对方科目代码集合
     * @return 差异项 <差异类型， <对方科目+本方科目，差异项>>
     */
    Map<String, Map<String,Long>> queryDiffItem(Long orgId, Set<String> accountNums);
}
