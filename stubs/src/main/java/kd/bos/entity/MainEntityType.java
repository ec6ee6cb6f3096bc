/* Stand-in for the platform's main entity type, as declared in the metadata files. */
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }
}
