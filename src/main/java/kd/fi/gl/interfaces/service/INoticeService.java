/*
 * Declares notice-schema helpers: reading a schema's operation list, turning a string filter into
 * a QFilter for an entity, and presetting filters on operations keyed by integer.
 */
package kd.fi.gl.interfaces.service;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.fi.iep.info.IntellExceOperInfo;

public interface INoticeService {

    List<IntellExceOperInfo> getSchemaOperList(Long schemaId);

    QFilter getQFilterFromStringFilter(String filterStr, String entityNumber);

    void preSetFilter(Map<Integer, IntellExceOperInfo> operInfoMap);
}
