/*
 * Replacement of the base-data module's flex helper: the assist-dimension properties (flex type 2)
 * of the platform's flex metadata, by flex field. Fields that have no property are left out.
 */
package kd.fi.bd.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;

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
}
