/* Stand-in for the finance extension's data-check task: one check of the data-check framework, run by execute. */
package kd.bos.ext.fi.ai;

public interface FIDataCheckTask {

    /** Runs the check; true when the data passed. */
    boolean execute();
}
