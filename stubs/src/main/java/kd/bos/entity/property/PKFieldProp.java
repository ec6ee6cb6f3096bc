/* Stand-in for the platform's contract of a property that can be a primary key (LongProp, VarcharProp). */
package kd.bos.entity.property;

public interface PKFieldProp {

    void setName(String name);
}
