/*
 * Stand-in for the platform's setting of large "in" lists: how many values an "in" condition may
 * hold before the platform turns it into a join on a temporary table. Setting orm.hugein.threshold,
 * 1000 when not set.
 */
package kd.bos.orm.query.hugein;

public class HugeInConfig {

    public static int inThreshold() {
        return Integer.getInteger("orm.hugein.threshold", 1000);
    }
}
