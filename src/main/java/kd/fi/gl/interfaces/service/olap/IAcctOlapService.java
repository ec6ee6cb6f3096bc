/*
 * Declares a query of the balance cube in the OLAP store.
 */
package kd.fi.gl.interfaces.service.olap;

import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;

/**
 * <p>
 * 科目余额Olap服务
 * </p >
 */
public interface IAcctOlapService {

    /**
     * 按维度查询度量
     *
     * @param dims     维度
     * @param measures 度量
     * @param filters  维度 → 维度值（字符串）；没有的维度不过滤
     * @return 每个维度组合一行：维度列在前，度量列（汇总）在后
     */
    DataSet queryData(String[] dims, MeasureType[] measures, Map<String, Set<String>> filters);
}
