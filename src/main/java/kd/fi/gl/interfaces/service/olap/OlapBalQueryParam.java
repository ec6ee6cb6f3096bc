/*
 * Filters of a balance query on the OLAP store. Every collection starts empty and is filled by the
 * caller through its getter: currencies (0 for all), the account numbers to sum up to, the leaf
 * accounts, the account masters to read, and the values of assist flex fields and of common
 * assists keyed by field.
 */
package kd.fi.gl.interfaces.service.olap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Olap余额查询参数
 * </p >
 */
public class OlapBalQueryParam {

    private final Set<Long> currencyIds = new HashSet<>(8);

    private final Set<String> specialAccountNum = new HashSet<>(8);

    private final Set<Long> leafAccountIds = new HashSet<>(8);

    private final Set<Long> acctMIdFilterVal = new HashSet<>(8);

    private final Map<String, Collection<?>> assistflexToValsMap = new HashMap<>(8);

    private final Map<String, Collection<?>> comassitToValsMap = new HashMap<>(8);

    /**
     * 币别，含0表示全部币别
     */
    public Set<Long> getCurrencyIds() {
        return currencyIds;
    }

    /**
     * 需汇总的科目编码
     */
    public Collection<String> getSpecialAccountNum() {
        return specialAccountNum;
    }

    /**
     * 明细科目
     */
    public Collection<Long> getLeafAccountIds() {
        return leafAccountIds;
    }

    /**
     * 核算维度（弹性域字段）的过滤值
     */
    public Map<String, Collection<?>> getAssistflexToValsMap() {
        return assistflexToValsMap;
    }

    /**
     * 通用核算项目的过滤值
     */
    public Map<String, Collection<?>> getComassitToValsMap() {
        return comassitToValsMap;
    }

    /**
     * 科目主数据过滤值
     */
    public Collection<Long> getAcctMIdFilterVal() {
        return acctMIdFilterVal;
    }
}
