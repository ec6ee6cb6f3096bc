/* Stand-in for the ORM's distinct choice that drops repeated rows of a query. */
package kd.bos.orm.query;

public final class WithDistinctable implements Distinctable {

    private static final WithDistinctable INSTANCE = new WithDistinctable();

    private WithDistinctable() {
    }

    public static WithDistinctable get() {
        return INSTANCE;
    }

    @Override
    public boolean isDistinct() {
        return true;
    }
}
