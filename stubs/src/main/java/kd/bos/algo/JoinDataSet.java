/* Stand-in for the platform's join under construction: on(...) pairs, the fields kept, finish(). */
package kd.bos.algo;

public interface JoinDataSet {

    JoinDataSet on(String leftField, String rightField);

    /** Fields of either side, each "field" or "field alias". */
    JoinDataSet select(String[] fields);

    JoinDataSet select(String[] leftFields, String[] rightFields);

    DataSet finish();
}
