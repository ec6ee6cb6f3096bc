/*
 * Runs a task on a shared cached pool and waits at most the given seconds; on timeout the task is
 * cancelled with an interrupt and the TimeoutException rethrown, and a task's own exception is
 * unwrapped from the ExecutionException.
 */
package kd.fi.gl.business.service;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 限时执行：任务在独立线程中运行，超过时限即取消并抛出 TimeoutException
 */
public class TimeoutService {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "gl-timeout-service");
        // Daemon threads keep a task still running after its timeout from holding up JVM exit.
        thread.setDaemon(true);
        return thread;
    });

    private TimeoutService() {
    }

    /**
     * 在 timeoutSeconds 秒内执行任务并返回其结果
     *
     * @throws TimeoutException 超时（任务被中断）
     * @throws Exception 任务自身抛出的异常
     */
    public static <T> T query(Callable<T> task, int timeoutSeconds) throws Exception {
        Future<T> future = EXECUTOR.submit(task);
        try {
            return future.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // A thrown Error stays wrapped in the ExecutionException.
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
