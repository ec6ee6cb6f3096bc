/*
 * Replacement of the base-data module's common-assist group: a set of common-assist fields in key
 * order, as a report or list offers it for choice ("commonassisttype"). Its id is made from its
 * fields ("comassist1:<property id>,comassist3:<property id>"), so the same fields always give the
 * same id and ICommonAssistService.getGroup(id) gives the group back; the empty group has id "".
 */
package kd.fi.bd.business.service.comassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CommonAssistGroup {

    private final List<CommonAssistField> fields;

    public CommonAssistGroup(List<CommonAssistField> fields) {
        List<CommonAssistField> sorted = new ArrayList<>(fields);
        sorted.sort((a, b) -> Integer.compare(seqOf(a.getKey()), seqOf(b.getKey())));
        this.fields = Collections.unmodifiableList(sorted);
    }

    /** The seq in a field key: 3 for comassist3. */
    public static int seqOf(String key) {
        return Integer.parseInt(key.substring("comassist".length()));
    }

    public String getId() {
        return fields.stream().map(CommonAssistField::toString).collect(Collectors.joining(","));
    }

    public List<CommonAssistField> getFields() {
        return fields;
    }

    /** The fields by key. */
    public Map<String, CommonAssistField> getFieldIndex() {
        Map<String, CommonAssistField> index = new LinkedHashMap<>();
        fields.forEach(field -> index.put(field.getKey(), field));
        return index;
    }

    public int size() {
        return fields.size();
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    public boolean isNotEmpty() {
        return !fields.isEmpty();
    }

    @Override
    public String toString() {
        return getId();
    }
}
