/* Stand-in for the platform's factory of distributed-transaction sessions: an eventual-consistency session by name. */
package kd.bos.kdtx.sdk.session;

import kd.bos.kdtx.sdk.session.ec.ECSession;

public class DtxFactory {

    public static ECSession createEC(String name) {
        return new ECSession(name);
    }
}
