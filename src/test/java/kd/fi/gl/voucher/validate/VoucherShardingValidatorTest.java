/*
 * Validates a list of voucher ids as the operation framework would: Host.run loads the gl_voucher
 * objects, sets them on a new VoucherShardingValidator, runs it for save, and returns its result.
 * The errors are checked for archived and unarchived data.
 */
package kd.fi.gl.voucher.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;

/** The archived-period guard, run as the operation framework runs a validator. */
class VoucherShardingValidatorTest {

    /**
     * Each call resets the database to the given file, so the second call in a test replaces the
     * first's data.
     */
    private List<OperateErrorInfo> validate(String data, String ids) throws Throwable {
        Host.start(data);
        return ((ValidateResult) Host.run("validate", VoucherShardingValidator.class.getName(), "gl_voucher", "save",
                ids)).getAllErrorInfo();
    }

    @Test
    void onlyVouchersOfArchivedPeriodsAreRefused() throws Throwable {
        List<OperateErrorInfo> errors = validate("src/test/resources/voucher/archive.sql", "[21,22,23]");
        assertEquals(1, errors.size());
        // Of 21, 22 and 23, only 21 is refused, keyed by its id.
        assertEquals(21L, errors.get(0).getPkValue());
        assertEquals("凭证已归档，不允许操作。", errors.get(0).getMessage());
        assertTrue(validate("src/test/resources/voucher/numbers.sql", "[1,2,3]").isEmpty(), "nothing archived");
    }
}
