/*
 * Immutable holder of one condition's property, operator and value; AbstractDimVchQuery builds one
 * from a QFilter so a dimension service can turn it into a balance filter.
 */
package kd.fi.gl.vo;

/**
 * 简单过滤条件：属性、比较符与值（不含嵌套条件），用于在凭证与余额的维度之间转换过滤条件
 */
public class SimpleFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public SimpleFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }
}
