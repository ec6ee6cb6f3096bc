/* Stand-in for the platform's data-set builder: rows appended in order, then build(). */
package kd.bos.algo;

public interface DataSetBuilder {

    DataSetBuilder append(Object[] values);

    DataSet build();
}
