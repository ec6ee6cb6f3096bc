/*
 * Replacement of the base-data module's schema property: a property of an entity by name, under
 * the entry that holds it when it is an entry property; its full name is the ORM path.
 */
package kd.fi.bd.model.schema.property;

public class Prop {

    private final String entry;
    private final String name;

    /** A property of the entity's header. */
    public Prop(String name) {
        this(null, name);
    }

    /** A property of the named entry of the entity. */
    public Prop(String entry, String name) {
        this.entry = entry;
        this.name = name;
    }

    /** The ORM path: "org" for a header property, "entries.currency" for an entry property. */
    public String toFullName() {
        return entry == null ? name : entry + "." + name;
    }
}
