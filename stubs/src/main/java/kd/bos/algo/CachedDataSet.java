/* Stand-in for the platform's data set kept in its cache, under an id that later reads name. */
package kd.bos.algo;

public interface CachedDataSet {

    String getCacheId();
}
