/* Stand-in for the scheduler's job kinds: a realtime job runs at once when it is dispatched. */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
