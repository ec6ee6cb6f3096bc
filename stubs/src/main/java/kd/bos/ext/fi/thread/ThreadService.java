/*
 * Stand-in for the finance extension's thread service: work runs on a real executor, one pool for
 * every task type, with the caller's request and operation contexts set on the worker thread; work
 * handed on (execute) inside a transaction starts when that transaction ends.
 * awaitSubmitted lets the start and the tests wait until the submitted work is done.
 */
package kd.bos.ext.fi.thread;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;

public class ThreadService {

    private static final Logger LOG = Logger.getLogger(ThreadService.class.getName());
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "fi-thread");
        thread.setDaemon(true);
        return thread;
    });
    private static final Set<Future<?>> PENDING = ConcurrentHashMap.newKeySet();

    public static <V> Future<V> submit(Callable<V> task, TaskType type) {
        return submit(task, RequestContext.get(), OperationContext.get());
    }

    public static void execute(Runnable task, TaskType type) {
        execute(task, type, RequestContext.get(), OperationContext.get());
    }

    /** Work handed on inside a transaction starts when that transaction ends, so it sees what was written. */
    public static void execute(Runnable task, TaskType type, RequestContext rc, OperationContext oc) {
        if (TX.inTX()) {
            TX.addCommitListener(new CommitListener() {
                @Override
                public void onEnded(boolean rollbacked) {
                    execute(task, type, rc, oc);
                }
            });
            return;
        }
        submit(() -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                LOG.log(Level.SEVERE, "task of " + type + " failed", e);
                throw e;
            }
            return null;
        }, rc, oc);
    }

    private static <V> Future<V> submit(Callable<V> task, RequestContext rc, OperationContext oc) {
        Future<V> future = POOL.submit(() -> {
            RequestContext.set(rc);
            OperationContext.set(oc);
            return task.call();
        });
        PENDING.add(future);
        return future;
    }

    /** Waits until every piece of work submitted so far (and what it submitted) is done. */
    public static void awaitSubmitted() throws InterruptedException {
        while (!PENDING.isEmpty()) {
            for (Future<?> future : PENDING.toArray(new Future<?>[0])) {
                try {
                    future.get();
                } catch (ExecutionException e) {
                    // the failure belongs to whoever holds the future; waiting is all that is done here
                }
                PENDING.remove(future);
            }
        }
    }
}
