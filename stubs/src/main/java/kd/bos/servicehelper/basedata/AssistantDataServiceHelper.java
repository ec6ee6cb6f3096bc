/*
 * Stand-in for the platform's assistant-data service: the use range of assistant data
 * (bos_assistantdata_detail), kept like that of any base data (see BaseDataServiceHelper). The
 * group of the data (assistType) is filtered by the caller.
 */
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AssistantDataServiceHelper {

    private static final String ENTITY = "bos_assistantdata_detail";

    public static QFilter getAssistantDataFilter(Long assistType, List<Long> orgIds) {
        return BaseDataServiceHelper.getBaseDataFilter(ENTITY, orgIds, true);
    }

    public static QFilter getAssistantDataFilter(Long assistType, Long orgId) {
        return BaseDataServiceHelper.getBaseDataFilter(ENTITY, orgId);
    }
}
