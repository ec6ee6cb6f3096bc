/*
 * Stand-in part of the platform's SQL layer: where H2 cannot run the module's SQL as written, the
 * statement is adapted here before it runs; the module's own line stays as it is.
 */
package kd.bos.db;

final class SqlAdapter {

    private SqlAdapter() {
    }

    static String adapt(String sql) {
        // "insert TABLE (...)" without INTO (as SQL Server takes it)
        return sql.replaceFirst("^(?i)(\\s*insert)\\s+(?!into\\b)", "$1 into ");
    }
}
