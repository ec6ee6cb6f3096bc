/* Stand-in for the platform's parameter of a distributed-transaction branch: a marker of what a session hands to a service. */
package kd.bos.kdtx.common;

public interface Param {
}
