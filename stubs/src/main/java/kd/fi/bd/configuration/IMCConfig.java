/*
 * Replacement of the base-data module's account-query configuration: which account query the
 * general ledger uses, its own (OLD), the base-data facade (NEW), or both compared (COMPARE). Read
 * from the system property fi.bd.account.querypattern; NEW when unset.
 */
package kd.fi.bd.configuration;

public interface IMCConfig {

    enum QueryPattern {
        OLD,
        NEW,
        COMPARE
    }

    static QueryPattern getQueryPattern() {
        return QueryPattern.valueOf(System.getProperty("fi.bd.account.querypattern", QueryPattern.NEW.name()));
    }
}
