/*
 * Stand-in for the platform scheduler's task: the scheduler makes a new instance and calls
 * execute; progress reported by the task is logged, and a task here is never asked to stop.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractTask {

    private static final Log LOG = LogFactory.getLog(AbstractTask.class);

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public boolean isSupportReSchedule() {
        return false;
    }

    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        LOG.info("{} progress {}%: {}", getClass().getName(), progress, desc);
    }

    public boolean isStop() {
        return false;
    }
}
