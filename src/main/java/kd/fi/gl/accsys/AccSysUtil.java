/*
 * Finds an organisation's accounting books (gl_accountbook) and walks organisation trees. It
 * covers the book of an org for a book type, the main book, the orgs that own a book and on which
 * the current user holds a permission, the subordinates of orgs in a view, and the nearest common
 * parent of several orgs. Book rows are wrapped in AccountBookInfo. Subordinates come from
 * OrgUnitServiceHelper, and parents come from the bos_org_structure map built by getParentOrgMap.
 * getChildOrgsByView narrows subordinates to getAcctOrgPkList2, and its thread-cached variant
 * wraps it.
 */
package kd.fi.gl.accsys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.enums.PermItemEnum;
import kd.fi.gl.util.ContextUtil;
import kd.fi.gl.util.PermissonType;

/**
 * 会计核算体系：组织的核算账簿（gl_accountbook）与组织视图（bos_org_structure）中的核算组织
 */
public class AccSysUtil {

    private static final String BOOK = "gl_accountbook";

    /**
     * 主账簿的账簿类型的核算类型
     */
    private static final String MAIN_BOOK_ACCOUNT_TYPE = "1";

    private AccSysUtil() {
    }

    /**
     * 主账簿的账簿类型（核算类型为 1，取 id 最小者）；没有时为 0
     */
    public static long getMainBookTypeId() {
        // Sorting by id with a limit of 1 yields the smallest id among the book types of account
        // type 1; an empty result gives 0.
        DynamicObjectCollection types = QueryServiceHelper.query("bd_accountbookstype", "id", new QFilter[] {
                new QFilter("accounttype", "=", MAIN_BOOK_ACCOUNT_TYPE) }, "id", 1);
        return types.isEmpty() ? 0L : types.get(0).getLong("id");
    }

    /**
     * 组织某账簿类型的账簿，没有时为 null
     */
    public static AccountBookInfo getBookFromAccSys(long orgId, long bookTypeId) {
        AccountBookInfo book = new AccountBookInfo(orgId, bookTypeId);
        // An AccountBookInfo whose id is 0 is taken as no book found.
        return book.getId() == 0 ? null : book;
    }

    /**
     * 组织视图（核算体系）下组织某账簿类型的账簿：视图为 0 时不限核算体系；没有时为 null
     */
    public static AccountBookInfo getBookFromAccSys(long orgViewId, Long orgId, Long bookTypeId) {
        // The Long arguments are unboxed, so a null org or book type throws NullPointerException.
        AccountBookInfo book = getBookFromAccSys((long) orgId, (long) bookTypeId);
        // Example: with orgViewId 0 any found book is returned; with orgViewId 5 a book whose
        // accountingsysId is 7 gives null.
        return book == null || orgViewId == 0 || book.getAccountingsysId() == orgViewId ? book : null;
    }

    /**
     * 多个组织某账簿类型的账簿，没有账簿的组织不在其中
     */
    public static List<AccountBookInfo> getBookFromAccSys(Collection<Long> orgIds, long bookTypeId) {
        // Null or empty input returns a new empty list without querying.
        if (orgIds == null || orgIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        // Each matching book row gives one id, so orgs without a book of this type simply add
        // nothing.
        List<Long> bookIds = QueryServiceHelper.query(BOOK, "id", new QFilter[] {
                new QFilter("org", "in", orgIds), new QFilter("bookstype", "=", bookTypeId) })
                .stream().map(x -> x.getLong("id")).collect(Collectors.toList());
        return AccountBookInfo.createAccountBookInfos(bookIds);
    }

    /**
     * 组织的默认账簿，即主账簿（账簿类型的核算类型为 1）；没有时为 null
     */
    public static AccountBookInfo getDefaultBookFromAccSys(Long orgId) {
        DynamicObject book = QueryServiceHelper.queryOne(BOOK, "id", new QFilter[] {
                new QFilter("org", "=", orgId), new QFilter("bookstype.accounttype", "=", MAIN_BOOK_ACCOUNT_TYPE) });
        return book == null ? null : new AccountBookInfo(book.getLong("id"));
    }

    /**
     * 账簿在某期间使用的科目表
     */
    public static long getCurPeriodAccountTableId(long orgId, long bookTypeId, long periodId) {
        return AccountRefUtils.getCurPeriodAccountTableId(orgId, bookTypeId, periodId);
    }

    /**
     * 当前用户对实体有权限（权限类型）的核算组织，即有账簿的组织；不含非业务单元时只取业务单元账簿的组织
     */
    public static List<Long> getAcctOrgPkList(String entityId, boolean isIncludeUnit, PermissonType permType) {
        return new ArrayList<>(getAcctOrgPkList2(entityId, isIncludeUnit, permType));
    }

    /**
     * 同 getAcctOrgPkList，返回集合
     */
    public static Set<Long> getAcctOrgPkList2(String entityId, boolean isIncludeUnit, PermissonType permType) {
        // With isIncludeUnit true there is no filter and books of every org count; with false,
        // only books with isbizunit set count.
        QFilter[] filters = isIncludeUnit ? new QFilter[0] : new QFilter[] { new QFilter("isbizunit", "=", true) };
        // The LinkedHashSet keeps query order and folds an org with several books into one entry.
        Set<Long> orgIds = QueryServiceHelper.query(BOOK, "org", filters).stream()
                .map(x -> x.getLong("org")).collect(Collectors.toCollection(LinkedHashSet::new));
        long userId = ContextUtil.getUserId();
        // One permission check per org; any result other than 1 drops the org.
        orgIds.removeIf(orgId -> PermissionServiceHelper.checkPermission(userId, "DIM_ORG", orgId,
                PermItemEnum.GL_APPID, entityId, permType.getPermId()) != 1);
        return orgIds;
    }

    /**
     * 组织在视图中的下级核算组织（含自身）：有业务单元账簿且当前用户可查看实体的
     */
    public static Set<Long> getChildOrgsByView(Long orgId, long viewId, String entityId) {
        Set<Long> childOrgs = new HashSet<>(
                OrgUnitServiceHelper.getAllSubordinateOrgs(viewId, Collections.singletonList(orgId), true, true));
        // Keeps only subordinates that own a business-unit book and that the current user may view
        // for the entity.
        childOrgs.retainAll(getAcctOrgPkList2(entityId, false, PermissonType.VIEW));
        return childOrgs;
    }

    /**
     * 同 getChildOrgsByView，结果按线程缓存（返回副本）
     */
    public static Set<Long> getChildOrgsByViewWithTCache(Long orgId, long viewId, String entityId) {
        // The key joins org, view and entity, so each combination is computed at most once per
        // thread; the copy keeps callers' edits out of the cached set.
        Set<Long> childOrgs = ThreadCache.get("AccSysUtil.getChildOrgsByView-" + orgId + '-' + viewId + '-' + entityId,
                () -> getChildOrgsByView(orgId, viewId, entityId));
        return new HashSet<>(childOrgs);
    }

    /**
     * 组织在视图中的各级下级组织；含上级本身时也含各组织自身。viewType 为视图的组织职能（10 核算），
     * 这里的视图按 id 区分
     */
    public static Set<Long> getChildOrgId(String viewType, long orgViewId, Set<Long> orgIds, boolean includeParentSelf) {
        Set<Long> childOrgs = new HashSet<>(
                OrgUnitServiceHelper.getAllSubordinateOrgs(orgViewId, new ArrayList<>(orgIds), true, true));
        if (!includeParentSelf) {
            // Without includeParentSelf the given orgs themselves are removed, even when one is a
            // subordinate of another.
            childOrgs.removeAll(orgIds);
        }
        return childOrgs;
    }

    /**
     * 各组织在视图中最近的共同上级（组织本身也算）；没有共同上级时为 0
     */
    /**
     * 核算组织视图（10）中的最近共同上级
     */
    public static long getParentOrgByChildre(List<Long> orgIds) {
        return getParentOrgByChildre(orgIds, 10L);
    }

    public static long getParentOrgByChildre(List<Long> orgIds, Long viewId) {
        Map<Long, Long> parents = getParentOrgMap(viewId);
        List<Long> candidates = ancestorsOf(orgIds.get(0), parents);
        // orgIds must hold at least one id, since get(0) throws on an empty list. Every other
        // org's chain is intersected with the first chain, and retainAll keeps the first chain's
        // near-to-far order.
        for (Long orgId : orgIds.subList(1, orgIds.size())) {
            candidates.retainAll(ancestorsOf(orgId, parents));
        }
        // Example: with parents 3→2, 2→1 and 4→2, the chains are [3,2,1] and [4,2,1], the
        // candidates are [2,1], and the result is 2.
        return candidates.isEmpty() ? 0L : candidates.get(0);
    }

    /**
     * 视图中各组织的上级组织（组织 → 上级）
     */
    public static Map<Long, Long> getParentOrgMap(long viewId) {
        Map<Long, Long> parents = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org, parent",
                new QFilter[] { new QFilter("view", "=", viewId) })) {
            // A repeated org row overwrites the earlier parent.
            parents.put(row.getLong("org"), row.getLong("parent"));
        }
        return parents;
    }

    /**
     * 组织及其各级上级，由近及远
     */
    private static List<Long> ancestorsOf(Long orgId, Map<Long, Long> parents) {
        List<Long> chain = new ArrayList<>();
        // The walk stops at an org with no entry, at parent 0, or at an org already in the chain,
        // so a cycle in the data cannot loop forever.
        for (Long org = orgId; org != null && org != 0L && !chain.contains(org); org = parents.get(org)) {
            chain.add(org);
        }
        return chain;
    }
}
