/* Stand-in for the platform's time-service contract that filters built from conditions use. */
package kd.bos.service;

public interface ITimeService {
}
