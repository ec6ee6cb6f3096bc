/* Stand-in for the platform's eventual-consistency service: what a distributed-transaction branch runs after its transaction commits. */
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class EventualConsistencyService {

    /** Does the branch's work with the parameter it was registered with; lastReturn is null here (no retries). */
    public abstract DtxResponse execute(Object param, Object lastReturn);
}
