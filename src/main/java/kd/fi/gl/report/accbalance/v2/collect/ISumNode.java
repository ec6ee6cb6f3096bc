/*
 * A node of a summing tree: it takes data rows one by one and gives back everything it gathered,
 * its own rows with the sums it built.
 */
package kd.fi.gl.report.accbalance.v2.collect;

/**
 * 汇总树节点
 *
 * @param <T> 输入行
 * @param <R> 汇总结果
 */
public interface ISumNode<T, R> {

    void addData(T data);

    R getAllData();
}
