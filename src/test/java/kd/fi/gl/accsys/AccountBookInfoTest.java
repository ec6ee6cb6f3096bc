/*
 * Tests AccountBookInfo lookups against the books loaded from the registry data: the number-pair,
 * id-pair and book-id constructors, then the batch factory. Each test restarts the host, so no
 * state carries over between tests.
 */
package kd.fi.gl.accsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;

/** The settings of an account book, looked up as the module's callers look them up. */
class AccountBookInfoTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/registry.sql");
    }

    @Test
    void booksAreFoundByNumbersByIdsAndByBookId() {
        assertEquals(12L, new AccountBookInfo("ORG-A", "SUB").getId());
        assertEquals(21L, new AccountBookInfo(2L, 1L).getId());
        // An id pair with no matching book is expected to give id 0 rather than an exception.
        assertEquals(0L, new AccountBookInfo(2L, 2L).getId());

        AccountBookInfo book = new AccountBookInfo(11L);
        assertEquals("MAIN", book.getBookTypeNum());
        assertEquals(502L, book.getCurPeriodId());
        assertTrue(book.isIsendinit());

        // The expected set is only 11 and 21, so the batch factory leaves out id 99.
        Set<Long> ids = AccountBookInfo.createAccountBookInfos(Arrays.asList(11L, 21L, 99L)).stream()
                .map(AccountBookInfo::getId).collect(Collectors.toSet());
        assertEquals(Set.of(11L, 21L), ids);
    }
}
