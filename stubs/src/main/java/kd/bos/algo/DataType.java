/*
 * Stand-in for the platform's data-set field types. Each type knows its Java class and the SQL type
 * its column gets when the stand-in hands a relational operation to H2.
 */
package kd.bos.algo;

import java.io.Serializable;

import kd.bos.algo.datatype.AnyType;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algo.datatype.BooleanType;
import kd.bos.algo.datatype.DateType;
import kd.bos.algo.datatype.DoubleType;
import kd.bos.algo.datatype.IntegerType;
import kd.bos.algo.datatype.LongType;
import kd.bos.algo.datatype.NullType;
import kd.bos.algo.datatype.StringType;
import kd.bos.algo.datatype.TimestampType;

public abstract class DataType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final DataType StringType = new StringType();
    public static final DataType LongType = new LongType();
    public static final DataType IntegerType = new IntegerType();
    public static final DataType BigDecimalType = new BigDecimalType();
    public static final DataType BooleanType = new BooleanType();
    public static final DataType DateType = new DateType();
    public static final DataType TimestampType = new TimestampType();
    public static final DataType DoubleType = new DoubleType();
    public static final DataType NullType = new NullType();
    public static final DataType AnyType = new AnyType();

    private final String name;
    private final Class<?> javaType;
    private final String sqlType;

    protected DataType(String name, Class<?> javaType, String sqlType) {
        this.name = name;
        this.javaType = javaType;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    public String getSqlType() {
        return sqlType;
    }

    /** The type of values of a Java class. */
    public static DataType of(Class<?> type) {
        if (type == null || type == Object.class) {
            return AnyType;
        }
        for (DataType t : new DataType[]{StringType, LongType, IntegerType, BigDecimalType, BooleanType, DateType,
                DoubleType}) {
            if (t.javaType.isAssignableFrom(type)) {
                return t;
            }
        }
        if (Number.class.isAssignableFrom(type)) {
            return BigDecimalType;
        }
        return AnyType;
    }

    /** The type of a column of a JDBC result. */
    public static DataType ofSql(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.BIGINT:
                return LongType;
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
                return IntegerType;
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
                return BigDecimalType;
            case java.sql.Types.DOUBLE:
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
                return DoubleType;
            case java.sql.Types.BOOLEAN:
            case java.sql.Types.BIT:
                return BooleanType;
            case java.sql.Types.DATE:
            case java.sql.Types.TIMESTAMP:
            case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
                return DateType;
            case java.sql.Types.NULL:
                return NullType;
            case java.sql.Types.JAVA_OBJECT:
            case java.sql.Types.OTHER:
                return AnyType;
            default:
                return StringType;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
