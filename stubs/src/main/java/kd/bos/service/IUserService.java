/* Stand-in for the platform's user-service contract that filters built from conditions use. */
package kd.bos.service;

public interface IUserService {
}
