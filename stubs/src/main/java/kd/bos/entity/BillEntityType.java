/*
 * Stand-in for the platform's type of a bill entity: a declared entity with the property billno
 * (the metadata makes it for such entities), whose bill-number field is that property.
 */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return "billno";
    }
}
