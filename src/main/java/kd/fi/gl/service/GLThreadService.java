/*
 * Runs balance work in the background. Work queued under the same key (the log table) runs one at
 * a time, in the order it gets the key's monitor, so two runs for one table never overlap.
 */
package kd.fi.gl.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;

/**
 * 总账异步任务
 */
public class GLThreadService {

    private static final Map<String, Object> KEY_MONITORS = new ConcurrentHashMap<>(4);

    private GLThreadService() {
    }

    public static void ayncCallBalance(String key, Runnable runnable) {
        Object monitor = KEY_MONITORS.computeIfAbsent(key, k -> new Object());
        ThreadService.execute(() -> {
            synchronized (monitor) {
                runnable.run();
            }
        }, TaskType.GL_BALANCE_CALCULATE, RequestContext.get(), OperationContext.get());
    }
}
