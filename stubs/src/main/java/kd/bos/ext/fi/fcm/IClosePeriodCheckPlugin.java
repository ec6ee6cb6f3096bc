/* Stand-in for the platform's period-close check API: the plug-in a check item runs. */
package kd.bos.ext.fi.fcm;

public interface IClosePeriodCheckPlugin {

    CheckResult execute(CheckContext context) throws Throwable;
}
