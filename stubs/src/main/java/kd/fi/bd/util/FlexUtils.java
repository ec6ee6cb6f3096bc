/*
 * Replacement of the base-data module's flex helper: the assist-dimension properties (flex type 2)
 * of the platform's flex metadata, by flex field. Fields that have no property are left out.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.bd.business.vo.AssistFilterEntry;

public class FlexUtils {

    private static final int ASSIST_FLEX_TYPE_ID = 2;

    public static Map<String, FlexProperty> batchGetFlexProperty(String... flexFields) {
        Set<String> wanted = new HashSet<>(Arrays.asList(flexFields));
        Map<String, FlexProperty> result = new HashMap<>();
        for (FlexProperty property : FlexEntityMetaUtils.getFlexProperties(ASSIST_FLEX_TYPE_ID)) {
            if (wanted.contains(property.getFlexField())) {
                result.put(property.getFlexField(), property);
            }
        }
        return result;
    }

    /** An entry per flex filter item of the report, in the filter's order: its field, values and property. */
    @SuppressWarnings("unchecked")
    public static List<AssistFilterEntry> buildAssistFilterInfo(ReportQueryParam param) {
        Map<String, Set<Object>> values = new LinkedHashMap<>();
        for (FilterItemInfo item : param.getFilter().getFlexFilterItems()) {
            values.put(item.getPropName(), (Set<Object>) item.getValue());
        }
        return loadAssistFilterInfo(values);
    }

    /** An entry per flex field of the map, in the map's order: its field, values and property. */
    public static List<AssistFilterEntry> loadAssistFilterInfo(Map<String, Set<Object>> flexValues) {
        Map<String, FlexProperty> properties = batchGetFlexProperty(flexValues.keySet().toArray(new String[0]));
        List<AssistFilterEntry> entries = new ArrayList<>(flexValues.size());
        flexValues.forEach((field, values) -> entries.add(new AssistFilterEntry(field, values, properties.get(field))));
        return entries;
    }
}
