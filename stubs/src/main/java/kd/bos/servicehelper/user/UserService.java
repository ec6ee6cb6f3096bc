/* Stand-in for the platform's user service that filter builders take; nothing asks it for a user here. */
package kd.bos.servicehelper.user;

import kd.bos.service.IUserService;

public class UserService implements IUserService {
}
