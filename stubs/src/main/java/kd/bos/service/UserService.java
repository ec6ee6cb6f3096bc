/* Stand-in for the platform's user service that filter builders take; nothing asks it about users here. */
package kd.bos.service;

public class UserService implements IUserService {
}
