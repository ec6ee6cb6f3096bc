/* Stand-in for the platform's reply of a distributed-transaction branch: what the service hands back, if anything. */
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
