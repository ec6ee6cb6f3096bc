/*
 * Groups organisations by the assist setup they use across a set of book types. The results are
 * maps whose keys are either a list of balance-accounting fields or a ComAssistTable, and whose
 * values are the IDs of the organisations sharing that key. Each public method makes one batch
 * call to the shared ICommonAssistService. It then folds every organisation/book-type result into
 * a HashMap through computeIfAbsent, so grouping relies on the equals and hashCode of List and
 * ComAssistTable. Nothing is held between calls except the service reference.
 */
package kd.fi.gl.comassist.model;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.business.vo.comassist.CommonAssistBook;
import kd.fi.bd.business.vo.comassist.CommonAssistProperty;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.vo.CommonAssist;

/**
 * @Description 辅助核算适配器
 */
public class ComAssistAdapter {

    /**
     * Looked up once when the class loads and shared by every static method here.
     */
    private static final ICommonAssistService commonAssistService =
            BDGLServiceFactory.getService(ICommonAssistService.class);

    /**
     * 根据组织列表、账簿类型列表，构建余额核算辅助项字段与组织之间的映射关系
     *
     * @param orgIds      组织列表
     * @param bookTypeIds 账簿类型列表
     * @return 余额核算辅助项到组织列表的映射关系
     */
    public static Map<List<CommonAssistField>, Set<Long>> getBalanceCommonAssistFields(
            Collection<Long> orgIds, Collection<Long> bookTypeIds) {
        // The empty field list is added before any lookup, so the result always has an
        // empty-combination key even when no pair has a balanced group. Its set stays empty unless
        // some group returns an empty field list.
        Map<List<CommonAssistField>, Set<Long>> balancedComAssistsToOrgIds = new HashMap<>(10);
        // 初始化空的辅助项组合
        balancedComAssistsToOrgIds.computeIfAbsent(new ArrayList<>(0), x -> new HashSet<>(10));
        // 组织、账簿类型下的余额核算辅助项组，行为组织，列为账簿类型
        Table<Long, Long, CommonAssistGroup> balancedComAssists = commonAssistService.batchGetGroup(orgIds,
                bookTypeIds, GroupOption.BALANCED);
        // Every org/book-type pair is visited. An org whose book types use different field lists
        // appears under each of those keys, and a repeated combination adds the org only once
        // because the values are sets.
        for (Long orgId : orgIds) {
            for (Long bookTypeId : bookTypeIds) {
                processBalancedComAssist(orgId, bookTypeId, balancedComAssists, balancedComAssistsToOrgIds);
            }
        }
        return balancedComAssistsToOrgIds;
    }

    private static void processBalancedComAssist(Long orgId, Long bookTypeId,
                                                 Table<Long, Long, CommonAssistGroup> balancedComAssists,
                                                 Map<List<CommonAssistField>, Set<Long>> balancedComAssistsToOrgIds) {
        // 组织与账簿类型组合下的余额核算辅助项组
        CommonAssistGroup commonAssistGroup = balancedComAssists.get(orgId, bookTypeId);

        // Pairs with no balanced group in the table are skipped, so that book type puts the org
        // under no key.
        if (Objects.nonNull(commonAssistGroup)) {
            // 按辅助项组合归集组织
            balancedComAssistsToOrgIds.computeIfAbsent(commonAssistGroup.getFields(), k -> new HashSet<>(10))
                    .add(orgId);
        }
    }

    /**
     * 根据组织列表、账簿类型列表，构建以 ComAssistTable 为 key，对应组织列表为 value 的映射
     *
     * @param orgIds      组织列表
     * @param bookTypeIds 账簿类型列表
     * @return ComAssistTable 到组织列表的映射
     */
    public static Map<ComAssistTable, Set<Long>> getComAssistTableToOrgIds(Collection<Long> orgIds, Collection<Long> bookTypeIds) {
        // 查询条件筛选的所有辅助核算
        List<CommonAssistBook> commonAssistBooks = commonAssistService.batchGetBook(orgIds, bookTypeIds);
        // 筛选出的辅助核算中的所有辅助项属性
        Map<Long, CommonAssistProperty> propertyByIdMap = buildPropertyMap(commonAssistBooks);
        // 按辅助核算表归集组织
        Map<ComAssistTable, Set<Long>> comAssistTablesToOrgIds = new HashMap<>(10);
        commonAssistBooks.forEach(book -> processCommonAssistBook(book, propertyByIdMap, comAssistTablesToOrgIds));
        return comAssistTablesToOrgIds;
    }

    /**
     * Collects the property of every entry across all books into one map keyed by property ID.
     * getProperty is called once per entry, not once per distinct ID, and when two entries give
     * the same ID the first property is kept.
     */
    private static Map<Long, CommonAssistProperty> buildPropertyMap(List<CommonAssistBook> commonAssistBooks) {
        return commonAssistBooks.stream()
                .flatMap(book -> book.getEntries().stream())
                .map(entry -> commonAssistService.getProperty(entry.getPropertyId()))
                .collect(Collectors.toMap(CommonAssistProperty::getId
                        , property -> property
                        , (existing, replacement) -> existing));
    }

    private static void processCommonAssistBook(CommonAssistBook commonAssistBook,
                                                Map<Long, CommonAssistProperty> propertyByIdMap, Map<ComAssistTable, Set<Long>> result) {
        // Entries are sorted by seq before the table is built because ComAssistTable equality
        // compares lists in order. Two books listing the same assists in a different order
        // therefore land under one key.
        List<CommonAssist> commonAssists = commonAssistBook.getEntries().stream()
                .map(entry -> CommonAssist.of(entry, propertyByIdMap))
                .sorted(Comparator.comparing(CommonAssist::getSeq))
                .collect(Collectors.toList());
        // 以辅助项列表构成的辅助核算表作为分组键
        ComAssistTable assistTable = ComAssistTable.of(commonAssists);
        // Each book adds its org to the set for its table, so orgs whose books share an identical
        // sorted assist list are grouped together.
        result.computeIfAbsent(assistTable, k -> new HashSet<>(10))
                .add(commonAssistBook.getOrgId());
    }
}
