/*
 * Stand-in for the platform's global eventual-consistency session of the thread. begin opens it on
 * the transaction in progress; its registered branches run when that transaction commits (and are
 * dropped when it rolls back). Beginning again inside the same transaction fails with the nested
 * error code. Outside a transaction a registered branch runs at once. See DtxBranches.
 */
package kd.bos.kdtx.sdk.session.ec;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.common.exception.DtxErrorCodeConstants;
import kd.bos.kdtx.sdk.exception.BeginDtxException;
import kd.bos.kdtx.sdk.session.DtxBranches;

public class ECGlobalSession {

    private static final ThreadLocal<DtxBranches> OPEN = new ThreadLocal<>();
    /** Whether the open session was begun in a transaction (one begun outside is done with at once). */
    private static final ThreadLocal<Boolean> OPEN_IN_TX = ThreadLocal.withInitial(() -> false);

    public static void begin(String name, DBRoute route, boolean flag) {
        if (OPEN.get() != null && OPEN_IN_TX.get() && TX.inTX()) {
            throw new BeginDtxException(DtxErrorCodeConstants.NEST_DTX_ERROR.toErrorCode());
        }
        DtxBranches session = new DtxBranches(name);
        OPEN.set(session);
        OPEN_IN_TX.set(TX.inTX());
        if (TX.inTX()) {
            TX.addCommitListener(new CommitListener() {
                @Override
                public void onEnded(boolean rollbacked) {
                    OPEN.remove();
                    OPEN_IN_TX.remove();
                    if (rollbacked) {
                        session.drop();
                    } else {
                        session.run();
                    }
                }
            });
        }
    }

    public static void setBusinessType(String businessType) {
        OPEN.get().setBusinessType(businessType);
    }

    /** The business keys of the session (the ids it is about); kept by the platform for its monitor only. */
    public static void setBusinessInfo(List<String> businessInfo) {
    }

    public static void setAsync(boolean async) {
        OPEN.get().setAsync(async);
    }

    public static void register(String cloud, String app, String service, Param param, String description) {
        DtxBranches session = OPEN.get();
        session.register(cloud, app, service, param);
        if (!TX.inTX()) {
            session.run();
        }
    }
}
