/* Replacement of the base-data module's cache regions: the report region is the one used here. */
package kd.fi.bd.cache;

public enum CacheModule {
    report
}
