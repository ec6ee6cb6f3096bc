/*
 * Stand-in for the job form that dispatches a realtime job: the task runs at once on the caller's
 * thread, as the scheduler runs it (a new instance of the task class, execute with the current
 * request context and the job's parameters); its progress goes to the task's log.
 */
package kd.bos.schedule.form;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;

public class JobForm {

    private JobForm() {
    }

    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        JobInfo job = jobFormInfo.getJobInfo();
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("task class " + job.getTaskClassname() + " cannot be run: " + e);
        }
        task.execute(RequestContext.get(), job.getParams() == null ? new HashMap<>() : new HashMap<>(job.getParams()));
    }
}
