/*
 * Stand-in part of the platform's distributed transactions (eventual consistency): the branches one
 * session registered. Each registration is written to t_kdtx_branch in the caller's transaction (a
 * rollback drops it, status "registered"). Run, each branch's service is found by cloud/app/name in
 * the kdtx/services.properties files on the class path (what the module and the replacements of
 * sibling modules offer), built anew and executed with its parameter; the branch's status becomes
 * "done", "failed: ..." or "no service here" when nothing offers that name. An async session runs its
 * branches on the thread service.
 */
package kd.bos.kdtx.sdk.session;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;

public final class DtxBranches {

    private static final Logger LOG = Logger.getLogger(DtxBranches.class.getName());

    private final String name;
    private String businessType;
    private boolean async;
    private final List<Object[]> branches = new ArrayList<>();

    public DtxBranches(String name) {
        this.name = name;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /** Records a branch: its service (cloud/app/name) and the parameter it gets. */
    public void register(String cloud, String app, String service, Object param) {
        long id = DB.genLongId("t_kdtx_branch");
        DB.execute(DBRoute.of("sys"), "INSERT INTO t_kdtx_branch (fid, fsession, fbusinesstype, fservice, fparam, fstatus)"
                + " VALUES (?, ?, ?, ?, ?, 'registered')", new Object[]{id, name, businessType,
                        cloud + "/" + app + "/" + service, JSON.toJSONString(param)});
        branches.add(new Object[]{id, cloud + "/" + app + "/" + service, param});
    }

    /** Runs the registered branches (on the thread service when the session is async), then forgets them. */
    public void run() {
        List<Object[]> todo = new ArrayList<>(branches);
        branches.clear();
        if (async) {
            ThreadService.submit(() -> {
                todo.forEach(DtxBranches::runOne);
                return null;
            }, null);
        } else {
            todo.forEach(DtxBranches::runOne);
        }
    }

    /** Drops the registered branches without running them. */
    public void drop() {
        branches.forEach(b -> status((Long) b[0], "rolled back"));
        branches.clear();
    }

    private static void runOne(Object[] branch) {
        String impl = services().getProperty((String) branch[1]);
        if (impl == null) {
            status((Long) branch[0], "no service here");
            return;
        }
        try {
            EventualConsistencyService service = (EventualConsistencyService) Class.forName(impl)
                    .getDeclaredConstructor().newInstance();
            service.execute(branch[2], null);
            status((Long) branch[0], "done");
        } catch (Exception | Error e) {
            LOG.log(Level.WARNING, "branch " + branch[1] + " failed", e);
            status((Long) branch[0], "failed: " + e);
        }
    }

    private static void status(long id, String status) {
        DB.execute(DBRoute.of("sys"), "UPDATE t_kdtx_branch SET fstatus = ? WHERE fid = ?", new Object[]{status, id});
    }

    private static Properties services() {
        Properties services = new Properties();
        try {
            Enumeration<URL> files = DtxBranches.class.getClassLoader().getResources("kdtx/services.properties");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    services.load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return services;
    }
}
