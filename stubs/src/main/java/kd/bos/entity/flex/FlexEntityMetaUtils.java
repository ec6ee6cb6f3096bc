/*
 * Stand-in for the platform's flex metadata: the flex properties are read from the assist types
 * (entity bd_asstacttype), which are the dimensions of the assist flex (flex type 2, the one flex
 * the stand-in holds).
 */
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FlexEntityMetaUtils {

    /** The flex type of the assist dimensions. */
    static final int ASSIST_FLEX_TYPE = 2;

    private static final String FIELDS = "id, flexfield, name, valuetype, valuesource, assistanttype, orgfunc,"
            + " orgfunc.number orgfuncnumber, displayprop";

    /** The property of that flex field, or null. */
    public static FlexProperty getFlexProperty(String flexField) {
        List<FlexProperty> found = read(new QFilter("flexfield", "=", flexField));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The properties of those ids (unknown ids are left out). */
    public static List<FlexProperty> getFlexProperty(List<Long> ids) {
        return ids.isEmpty() ? new ArrayList<>() : read(new QFilter("id", "in", ids));
    }

    /** Every property of the flex type. */
    public static List<FlexProperty> getFlexProperties(int flexTypeId) {
        return flexTypeId == ASSIST_FLEX_TYPE ? read(null) : Collections.emptyList();
    }

    private static List<FlexProperty> read(QFilter filter) {
        List<FlexProperty> result = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_asstacttype", FIELDS,
                filter == null ? null : filter.toArray(), "id")) {
            long assistantType = row.getLong("assistanttype");
            String name = row.getString("name");
            result.add(new FlexProperty(row.getLong("id"), row.getString("flexfield"),
                    name == null ? null : new LocaleString(name), row.getString("valuetype"),
                    row.getString("valuesource"), assistantType == 0 ? null : assistantType, row.getLong("orgfunc"),
                    row.getString("orgfuncnumber"), row.getString("displayprop")));
        }
        return result;
    }
}
