package kd.fi.gl.reciprocal.datarepair.service;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 往来数据检查修复单元：每种检查类型（ReciprocalDataRepairEnum）一个实现
 */
public interface IDataCheckAndRepairService {

    /**
     * 修复选中的往来记录
     *
     * @param checkType   检查类型编码（记入修复日志）
     * @param selectedIds 选中的往来记录 id
     * @return 成功时为空文本，否则为提示
     */
    String repairSelected(String checkType, List<Long> selectedIds);

    /**
     * 按报表过滤条件检查并修复查到的全部记录
     *
     * @param param 报表查询参数（过滤条件含 checktype）
     * @return 成功时为空文本，否则为提示
     */
    String repairByCondition(ReportQueryParam param);

    /**
     * 按报表过滤条件查询有误的往来记录
     *
     * @param param 报表查询参数
     * @return 有误的记录
     */
    DataSet queryCheckDataSet(ReportQueryParam param);

    /**
     * 检查结果的报表列
     *
     * @param columns 报表原有的列
     * @return 合并后的列
     */
    List<AbstractReportColumn> getColums(List<AbstractReportColumn> columns);
}
