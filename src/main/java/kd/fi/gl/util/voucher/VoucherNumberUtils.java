/*
 * Finds vouchers whose number clashes by grouping them under an org, book type, period and number
 * key, first within the batch and then against stored vouchers.
 */
package kd.fi.gl.util.voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 编码规则下的凭证号查重：凭证号在组织、账簿类型、期间内唯一
 */
public class VoucherNumberUtils {

    private VoucherNumberUtils() {
    }

    /**
     * 凭证号是否可能重复：有凭证号的凭证才需查重
     */
    public static boolean maybeRepeat(DynamicObject voucher, OperateOption option) {
        return StringUtils.isNotBlank(voucher.getString("billno"));
    }

    /**
     * 凭证号重复的凭证 id：同一组织、账簿类型、期间内，与本批其他凭证同号，或与库中其他状态不低于 billStatus 的凭证同号
     */
    public static Set<Long> checkRepeatNos(Set<DynamicObject> vouchers, String billStatus) {
        Set<Long> repeated = new HashSet<>();
        Map<String, List<DynamicObject>> byNumber = new HashMap<>(vouchers.size());
        for (DynamicObject voucher : vouchers) {
            // Vouchers with the same key land in one list; a list longer than one means a clash
            // within the batch.
            byNumber.computeIfAbsent(key(voucher.getLong("org.id"), voucher.getLong("booktype.id"),
                    voucher.getLong("period.id"), voucher.getString("billno")), k -> new ArrayList<>()).add(voucher);
        }
        // An empty batch returns at once without querying.
        if (byNumber.isEmpty()) {
            return repeated;
        }
        // Every voucher in a shared list is marked, not only the second and later ones.
        byNumber.values().stream().filter(same -> same.size() > 1)
                .forEach(same -> same.forEach(voucher -> repeated.add((Long) voucher.getPkValue())));
        Set<String> billNos = new HashSet<>();
        vouchers.forEach(voucher -> billNos.add(voucher.getString("billno")));
        // The query matches numbers in any org, book type or period; the key lookup below narrows
        // it to the same org, book type and period.
        QFilter[] filters = {new QFilter("billno", "in", billNos), new QFilter("billstatus", ">=", billStatus)};
        for (DynamicObject stored : QueryServiceHelper.query("gl_voucher", "id, org, booktype, period, billno", filters)) {
            List<DynamicObject> same = byNumber.get(key(stored.getLong("org"), stored.getLong("booktype"),
                    stored.getLong("period"), stored.getString("billno")));
            if (same != null) {
                // A stored row with the voucher's own id is skipped, so a voucher already saved
                // does not clash with itself.
                same.stream().filter(voucher -> !voucher.getPkValue().equals(stored.getLong("id")))
                        .forEach(voucher -> repeated.add((Long) voucher.getPkValue()));
            }
        }
        return repeated;
    }

    private static String key(long orgId, long bookTypeId, long periodId, String billNo) {
        // Example: org 1, book type 2, period 3 and number "0001" give "1|2|3|0001".
        return orgId + "|" + bookTypeId + "|" + periodId + "|" + billNo;
    }
}
