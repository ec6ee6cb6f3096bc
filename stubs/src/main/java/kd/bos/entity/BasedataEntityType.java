/*
 * Stand-in for the platform's type of a base-data entity: a declared entity with the properties
 * number and name (the metadata makes it for such entities).
 */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getNameProperty() {
        return "name";
    }
}
