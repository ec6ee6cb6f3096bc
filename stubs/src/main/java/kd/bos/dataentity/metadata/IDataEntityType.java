/* Stand-in for the platform's entity-type contract. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    /** The table of the entity. */
    String getAlias();

    /** The entity type that holds this entry type, or null for an entity. */
    IDataEntityType getParent();

    IDataEntityProperty getPrimaryKey();
}
