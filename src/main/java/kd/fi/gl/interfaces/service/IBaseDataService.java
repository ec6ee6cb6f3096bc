/*
 * Looks up the numbers or names of many records of one entity at once, returned by record id.
 */
package kd.fi.gl.interfaces.service;

import java.util.Map;
import java.util.Set;

public interface IBaseDataService {
	
	Map<Long,String> batchGetNumberById(String entityName, Set<Long> ids);
	
	Map<Long,String> batchGetNameById(String entityName, Set<Long> ids);

}
