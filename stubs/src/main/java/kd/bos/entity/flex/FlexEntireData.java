/* Stand-in for the platform's flex record: the values of some dimensions, and the record's id once stored. */
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

public class FlexEntireData {

    /** How a dimension's value is stored. */
    public enum FlexFieldDataType {
        STRING, LONG
    }

    /** The value of one dimension in this record. */
    public class FlexData {

        private final FlexProperty flexProperty;
        private final Object value;
        private FlexFieldDataType dbType = FlexFieldDataType.LONG;

        public FlexData(FlexProperty flexProperty, Object value) {
            this.flexProperty = flexProperty;
            this.value = value;
        }

        public FlexProperty getFlexProperty() {
            return flexProperty;
        }

        public Object getValue() {
            return value;
        }

        public FlexFieldDataType getDbType() {
            return dbType;
        }

        public void setDbType(FlexFieldDataType dbType) {
            this.dbType = dbType;
        }
    }

    private Long id;
    private List<FlexData> flexDatas = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<FlexData> getFlexDatas() {
        return flexDatas;
    }

    public void setFlexDatas(List<FlexData> flexDatas) {
        this.flexDatas = flexDatas;
    }
}
