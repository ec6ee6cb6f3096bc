/*
 * Stand-in for the platform's context-carrying runnable: runs the work on the calling thread with
 * the given request context set, and puts the thread's own context back afterwards.
 */
package kd.bos.threads.impl;

import kd.bos.context.RequestContext;

public class RequestContextRunnable implements Runnable {

    private final Runnable runnable;
    private final RequestContext context;

    public RequestContextRunnable(Runnable runnable, RequestContext context) {
        this.runnable = runnable;
        this.context = context;
    }

    @Override
    public void run() {
        RequestContext own = RequestContext.get();
        RequestContext.set(context);
        try {
            runnable.run();
        } finally {
            RequestContext.set(own);
        }
    }
}
