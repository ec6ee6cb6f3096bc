/* Stand-in for the platform's amount property (decimal amounts of the metadata). */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AmountProp extends DynamicProperty {

    public AmountProp(String name, String alias) {
        super(name, alias, BigDecimal.class, null, null);
    }
}
