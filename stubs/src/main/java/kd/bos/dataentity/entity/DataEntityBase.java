/* Stand-in for the platform's base of data objects: something with a primary-key value. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
