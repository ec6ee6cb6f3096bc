/* Stand-in for the platform's data model of a list: the entity the list shows. */
package kd.bos.entity.datamodel;

public interface IListModel {

    String getEntityId();
}
