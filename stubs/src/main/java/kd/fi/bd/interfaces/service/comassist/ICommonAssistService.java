/*
 * Replacement of the base-data module's common-assist service interface: the common assists
 * (comassist1..N) each org keeps per book type, their properties and the groups they form.
 * Obtained through BDGLServiceFactory; implemented by CommonAssistServiceImpl.
 */
package kd.fi.bd.interfaces.service.comassist;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.google.common.collect.Table;

import kd.fi.bd.business.service.comassist.CommonAssistControlMode;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.business.vo.comassist.CommonAssistBook;
import kd.fi.bd.business.vo.comassist.CommonAssistProperty;
import kd.fi.bd.vo.CommonAssist;

public interface ICommonAssistService {

    /** Whether any org keeps a common assist at all. */
    boolean isCommonAssistEnabled();

    /** The assists of the org's book type in seq order; empty when it keeps none. */
    List<CommonAssist> getCommonAssists(long orgId, long bookTypeId);

    /** The org's book-type configuration; a book with no entries when it keeps none. */
    CommonAssistBook getBook(long orgId, long bookTypeId);

    /** The configurations kept for the given orgs and book types. */
    List<CommonAssistBook> batchGetBook(Collection<Long> orgIds, Collection<Long> bookTypeIds);

    CommonAssistProperty getProperty(Long propertyId);

    /** The group of an id; the empty group for a blank id. */
    CommonAssistGroup getGroup(String groupId);

    /** The id of the group the book's assists form under the option. */
    String getGroupId(CommonAssistBook book, GroupOption option);

    /** Row org, column book type: the group of each configuration kept for them. */
    Table<Long, Long, CommonAssistGroup> batchGetGroup(Collection<Long> orgIds, Collection<Long> bookTypeIds,
            GroupOption option);

    /**
     * The largest of the groups of the given orgs and book types when it holds every other one;
     * empty when the groups do not fit in one.
     */
    Optional<CommonAssistGroup> getMaximalGroup(Collection<Long> orgIds, Collection<Long> bookTypeIds,
            GroupOption option);

    /** The orgs whose group for the book type holds every field of the given group. */
    Set<Long> filterOrgWithGroup(Collection<Long> orgIds, long bookTypeId, String groupId, GroupOption option);

    /** The highest assist column any org uses: 3 when some org keeps comassist3. */
    int getMaxCommonAssistCount();

    /** Fails unless common assists are controlled per account table. */
    void requireTableControl(Long accountTableId);

    /** Fails unless common assists are controlled in the given mode. */
    void requireControlMode(CommonAssistControlMode mode);
}
