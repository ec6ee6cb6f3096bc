/* Stand-in for the platform's row layout of a data set; field names are matched without case. */
package kd.bos.algo;

import java.io.Serializable;
import java.util.Arrays;

public class RowMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public RowMeta(String[] names, DataType[] types) {
        this.fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], types[i]);
        }
    }

    public Field[] getFields() {
        return fields;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int index) {
        return fields[index];
    }

    public Field getField(String name) {
        return fields[getFieldIndex(name)];
    }

    /** The field of that name, or null when it is missing and failIfMissing is false. */
    public Field getField(String name, boolean failIfMissing) {
        int index = getFieldIndex(name, failIfMissing);
        return index < 0 ? null : fields[index];
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public String[] getFieldAlias() {
        return getFieldNames();
    }

    public String getFieldAlias(int index) {
        return fields[index].getAlias();
    }

    public DataType[] getDataTypes() {
        return Arrays.stream(fields).map(Field::getDataType).toArray(DataType[]::new);
    }

    public DataType getDataType(int index) {
        return fields[index].getDataType();
    }

    public DataType getDataType(String name) {
        return getField(name).getDataType();
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }

    /** The index of the field, or -1 when it is missing and failIfMissing is false. */
    public int getFieldIndex(String name, boolean failIfMissing) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        if (failIfMissing) {
            throw new IllegalArgumentException("field " + name + " is not in " + Arrays.toString(getFieldNames()));
        }
        return -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(fields);
    }
}
