/* Stand-in for the platform's options of caching a data set (time to live, storage); none changes anything here. */
package kd.bos.algo;

public class CacheHint {
}
