/* Stand-in for the platform's server-time service: the clock of this machine. */
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
