/*
 * Maps values of an entity to the values of entities related to it (assist items). Callers use only
 * its shared log.
 */
package kd.fi.gl.assistitem;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>
 * 实体关联值映射
 * </p >
 */
public interface IEntityRelationValueMapper {

    Log LOG = LogFactory.getLog(IEntityRelationValueMapper.class);
}
