/* Stand-in for the platform's property contract. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The column of the property. */
    String getAlias();

    Class<?> getPropertyType();
}
