/* Stand-in for the ORM's query hints: the join kind of a join filter (QFilter.join). */
package kd.bos.orm;

public final class ORMHint {

    private ORMHint() {
    }

    public enum JoinHint {
        INNER("INNER JOIN"), LEFT("LEFT JOIN");

        private final String sql;

        JoinHint(String sql) {
            this.sql = sql;
        }

        public String sql() {
            return sql;
        }
    }
}
