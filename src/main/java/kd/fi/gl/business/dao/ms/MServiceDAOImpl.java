/*
 * Implementation of IMServiceDAO registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.dao.ms;

import kd.fi.gl.interfaces.dao.ms.IMServiceDAO;

/**
 * <p>
 * M服务数据访问实现
 * </p >
 *
 * @see IMServiceDAO
 */
public class MServiceDAOImpl implements IMServiceDAO {
}
