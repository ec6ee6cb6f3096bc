/*
 * Stand-in for the platform's operation context: what operation of which form the current thread
 * runs. Here it is a per-thread object that work handed to another thread takes along.
 */
package kd.bos.context;

public class OperationContext {

    private static final ThreadLocal<OperationContext> CURRENT = ThreadLocal.withInitial(OperationContext::new);

    public static OperationContext get() {
        return CURRENT.get();
    }

    public static void set(OperationContext context) {
        CURRENT.set(context == null ? new OperationContext() : context);
    }
}
