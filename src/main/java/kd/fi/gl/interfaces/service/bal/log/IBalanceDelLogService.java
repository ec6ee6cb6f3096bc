/*
 * Records a balance-deletion log for one book type and org, taking the book type id first.
 */
package kd.fi.gl.interfaces.service.bal.log;

public interface IBalanceDelLogService {

    void saveDeleteLog(long bookTypeId,long orgId);
}
