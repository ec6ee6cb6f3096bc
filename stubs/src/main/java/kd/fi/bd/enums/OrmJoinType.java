/*
 * Replacement of the base-data module's join types of a flex query plan (FlexDynamicOrmBuildHelper):
 * AUTO lets the plan choose the join for each dimension.
 */
package kd.fi.bd.enums;

public enum OrmJoinType {

    AUTO
}
