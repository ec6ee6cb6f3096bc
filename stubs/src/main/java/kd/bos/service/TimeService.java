/* Stand-in for the platform's time service that filter builders take; nothing asks it for the time here. */
package kd.bos.service;

public class TimeService implements ITimeService {
}
