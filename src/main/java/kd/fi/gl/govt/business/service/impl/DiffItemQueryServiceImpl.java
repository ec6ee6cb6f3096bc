/*
 * Loads the diff item mappings visible to an organization into the nested map that the matchers
 * read, keyed by diff type and then by account-number pair. The mappings come either from one
 * query or from batches of checking account numbers.
 */
package kd.fi.gl.govt.business.service.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.QFBuilder;
import kd.fi.gl.govt.business.service.IDiffItemQueryService;

public class DiffItemQueryServiceImpl implements IDiffItemQueryService {
    @Override
    public Map<String, Map<String, Long>> queryDiffItem(Long orgId, Set<String> accountNums) {
        Map<String, Map<String, Long>> resultMap = new HashMap<>(8);
        QFilter useF = BaseDataServiceHelper.getBaseDataFilter("gl_diffitemmapping", orgId);

        // A null set queries every mapping of the organization. Otherwise the checking account
        // numbers are sent 200 at a time, and all batches fill the same resultMap.
        if (accountNums == null) {
            _queryAndAddDiffItem(null, useF, resultMap);
        } else {
            // 根据科目分批查询
            BatchProcessUtil.batchProcess(200, accountNums, (nums) -> {
                _queryAndAddDiffItem(nums, useF, resultMap);
                return null;
            });
        }

        return resultMap;
    }


    private void _queryAndAddDiffItem(Collection<String> nums, QFilter useF, Map<String, Map<String, Long>> resultMap) {
        QFBuilder qfBuilder = new QFBuilder().add(useF);
        if (nums != null) {
            qfBuilder.add("checkacc.number", "in", nums);
        }

        try (DataSet ds = QueryServiceHelper.queryDataSet("queryDiffItem", "gl_diffitemmapping",
                "group.difftype, group.id, diffacc.number, checkacc.number", qfBuilder.toArray(), null)) {
            for (Row row : ds) {
                // 如果 同一个分组【差异类型】下，相同[对方科目+本方科目] 有多个差异项，则覆盖 列表顺序在后的差异项
                String checkAccNum = row.getString("checkacc.number");
                String diffAccNum = row.getString("diffacc.number");
                // A mapping with no diff account gets the key 'check-', which is the matcher's second
                // lookup. A later row with the same type and key overwrites the earlier id.
                String numKey = checkAccNum + "-" + (diffAccNum == null ? "" : diffAccNum);

                resultMap.computeIfAbsent(row.getString("group.difftype"), k -> new HashMap<>())
                        .put(numKey, row.getLong("group.id"));
            }
        }
    }
}
