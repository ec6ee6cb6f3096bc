/* Stand-in for the platform's data-set scope; data sets here live in memory, so closing frees nothing. */
package kd.bos.algo;

public interface AlgoContext extends AutoCloseable {

    @Override
    void close();
}
