/* Stand-in for the platform's grouping under construction: the aggregates, then finish(). */
package kd.bos.algo;

public interface GroupbyDataSet {

    GroupbyDataSet sum(String field);

    GroupbyDataSet sum(String field, String alias);

    GroupbyDataSet max(String field);

    GroupbyDataSet max(String field, String alias);

    GroupbyDataSet min(String field);

    GroupbyDataSet min(String field, String alias);

    GroupbyDataSet count();

    GroupbyDataSet count(String alias);

    DataSet finish();
}
