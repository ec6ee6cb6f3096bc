package kd.fi.gl.voucher.number.check;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Duplicate voucher numbers (code rule), external ids, or no check, as the option asks. */
class VoucherUniqueCheckTest {

    private List<DynamicObject> vouchers;

    @BeforeEach
    void load() {
        Host.start("src/test/resources/voucher/numbers.sql");
        vouchers = Arrays.asList(BusinessDataServiceHelper.load(new Object[]{1L, 4L, 5L, 6L, 7L},
                EntityMetadataCache.getDataEntityType("gl_voucher")));
    }

    private Set<Long> check(String strategy) {
        OperateOption option = OperateOption.create();
        if (strategy != null) {
            option.setVariableValue("voucherUniqueCheckStrategy", strategy);
        }
        return VoucherUniqueCheckerFactory.getChecker(VoucherUniqueCheckStrategy.fromOperateOption(option))
                .checkDuplicates(vouchers, option);
    }

    @Test
    void duplicatesByStrategy() {
        // code rule (the default): 4 repeats submitted JZ-0002, 6 and 7 repeat each other; 5 repeats a saved-only one
        assertEquals(Set.of(4L, 6L, 7L), check(null));
        // external ids: 5's EXT-2 belongs to voucher 9, 6 and 7 share EXT-3; 4's EXT-1 is its own
        assertEquals(Set.of(5L, 6L, 7L), check("EXTERNAL_ID"));
        assertEquals(Set.of(), check("none"));
    }
}
