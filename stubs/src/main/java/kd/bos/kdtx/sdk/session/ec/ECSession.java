/*
 * Stand-in for the platform's eventual-consistency session object: branches are registered on it;
 * commit runs them when the transaction in progress commits (at once outside one), rollback drops
 * them. See DtxBranches.
 */
package kd.bos.kdtx.sdk.session.ec;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.session.DtxBranches;

public class ECSession {

    private final DtxBranches branches;

    public ECSession(String name) {
        this.branches = new DtxBranches(name);
    }

    /** The route of the session's own log; one database here. */
    public void setDbRoute(DBRoute route) {
    }

    public void setBusinessType(String businessType) {
        branches.setBusinessType(businessType);
    }

    /** The business keys of the session; kept by the platform for its monitor only. */
    public void setBusinessInfo(List<String> businessInfo) {
    }

    public void begin(boolean async) {
        branches.setAsync(async);
    }

    public void register(String cloud, String app, String service, Param param) {
        branches.register(cloud, app, service, param);
    }

    public void rollback() {
        branches.drop();
    }

    public void commit() {
        TX.addCommitListener(new CommitListener() {
            @Override
            public void onEnded(boolean rollbacked) {
                if (rollbacked) {
                    branches.drop();
                } else {
                    branches.run();
                }
            }
        });
    }
}
