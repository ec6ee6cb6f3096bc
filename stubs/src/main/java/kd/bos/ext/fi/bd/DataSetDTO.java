/*
 * Stand-in for the platform's data-set transfer object of the finance SDK: what a data set held,
 * read out whole (one map of field to value a row, fields in the data set's order) so that it can
 * leave the service that made it; the data set is closed.
 */
package kd.bos.ext.fi.bd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DataSetDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Map<String, Object>> rows = new ArrayList<>();

    private DataSetDTO() {
    }

    public static DataSetDTO create(DataSet dataSet) {
        DataSetDTO dto = new DataSetDTO();
        try (DataSet source = dataSet) {
            String[] fields = source.getRowMeta().getFieldNames();
            for (Row row : source) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    values.put(fields[i], row.get(i));
                }
                dto.rows.add(values);
            }
        }
        return dto;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
