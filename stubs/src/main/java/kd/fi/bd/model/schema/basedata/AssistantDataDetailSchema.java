/*
 * Replacement of the base-data module's schema of assistant data (bos_assistantdata_detail): its
 * properties as objects that make filters; group is the assistant-data type a value belongs to.
 */
package kd.fi.bd.model.schema.basedata;

import kd.bos.orm.query.QFilter;

public class AssistantDataDetailSchema {

    public static final AssistantDataDetailSchema INSTANCE = new AssistantDataDetailSchema();

    public final Prop group = new Prop("group");

    private AssistantDataDetailSchema() {
    }

    /** A property of the entity. */
    public static class Prop {

        private final String name;

        Prop(String name) {
            this.name = name;
        }

        /** property = value. */
        public QFilter toFilter(Object value) {
            return new QFilter(name, "=", value);
        }
    }
}
