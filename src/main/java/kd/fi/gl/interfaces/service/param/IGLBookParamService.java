/*
 * Declares storage and lookup of a string parameter value keyed by organization, book and
 * parameter key, with get returning it wrapped in a GLBookParamVO.
 */
package kd.fi.gl.interfaces.service.param;

import kd.fi.gl.business.vo.param.GLBookParamVO;

public interface IGLBookParamService {
    /**
     * 新增
     *
     * @param orgId
     * @param bookId
     * @param paramKey
     * @param paramValue
     */
    void put(long orgId, long bookId, String paramKey, String paramValue);

    /**
     * 查询
     *
     * @param orgId
     * @param bookId
     * @param paramKey
     * @return
     */
    GLBookParamVO get(long orgId, long bookId, String paramKey);
}
