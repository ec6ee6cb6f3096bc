/*
 * Replacement of the base-data module's common-assist service. It reads the configurations of
 * bd_comassistbook (per org and book type, entries with seq, property and flags) and the
 * properties of bd_comassistproperty. Common assists are controlled per org and book type here:
 * account-table control is off, so requireTableControl and requireControlMode(ACCOUNT_TABLE)
 * refuse with a KDBizException.
 */
package kd.fi.bd.business.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.service.comassist.CommonAssistControlMode;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.business.vo.comassist.CommonAssistBook;
import kd.fi.bd.business.vo.comassist.CommonAssistProperty;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.vo.CommonAssist;

public class CommonAssistServiceImpl implements ICommonAssistService {

    private static final String BOOK = "bd_comassistbook";
    private static final String PROPERTY = "bd_comassistproperty";
    private static final CommonAssistControlMode MODE = CommonAssistControlMode.BOOK;

    @Override
    public boolean isCommonAssistEnabled() {
        return QueryServiceHelper.exists(BOOK, new QFilter("entries.property", ">", 0L).toArray());
    }

    @Override
    public List<CommonAssist> getCommonAssists(long orgId, long bookTypeId) {
        CommonAssistBook book = getBook(orgId, bookTypeId);
        Map<Long, CommonAssistProperty> properties = loadProperties(
                book.getEntries().stream().map(CommonAssistBook.Entry::getPropertyId).collect(Collectors.toSet()));
        return book.getEntries().stream().map(entry -> CommonAssist.of(entry, properties)).collect(Collectors.toList());
    }

    @Override
    public CommonAssistBook getBook(long orgId, long bookTypeId) {
        List<CommonAssistBook> books = batchGetBook(Collections.singleton(orgId), Collections.singleton(bookTypeId));
        return books.isEmpty() ? new CommonAssistBook(orgId, bookTypeId, Collections.emptyList()) : books.get(0);
    }

    @Override
    public List<CommonAssistBook> batchGetBook(Collection<Long> orgIds, Collection<Long> bookTypeIds) {
        Map<List<Long>, List<CommonAssistBook.Entry>> books = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(BOOK,
                "org, booktype, entries.id entryid, entries.seq seq, entries.property property, "
                        + "entries.isbalanced isbalanced, entries.accheck accheck, entries.required required",
                new QFilter("org", "in", orgIds).and("booktype", "in", bookTypeIds).toArray(),
                "org, booktype, entries.seq")) {
            List<CommonAssistBook.Entry> entries = books.computeIfAbsent(
                    List.of(row.getLong("org"), row.getLong("booktype")), k -> new ArrayList<>());
            if (row.getLong("entryid") != 0) {
                entries.add(new CommonAssistBook.Entry(row.getInt("seq"), row.getLong("property"),
                        row.getBoolean("isbalanced"), row.getBoolean("accheck"), row.getBoolean("required")));
            }
        }
        List<CommonAssistBook> result = new ArrayList<>(books.size());
        books.forEach((key, entries) -> result.add(new CommonAssistBook(key.get(0), key.get(1), entries)));
        return result;
    }

    @Override
    public CommonAssistProperty getProperty(Long propertyId) {
        return loadProperties(Collections.singleton(propertyId)).get(propertyId);
    }

    private Map<Long, CommonAssistProperty> loadProperties(Collection<Long> ids) {
        Map<Long, CommonAssistProperty> properties = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(PROPERTY, "id, name, valuesource, assistanttype",
                new QFilter("id", "in", ids).toArray())) {
            long id = row.getLong("id");
            properties.put(id, new CommonAssistProperty(id, row.getString("name"), row.getString("valuesource"),
                    row.getLong("assistanttype")));
        }
        return properties;
    }

    @Override
    public CommonAssistGroup getGroup(String groupId) {
        if (groupId == null || groupId.trim().isEmpty()) {
            return new CommonAssistGroup(Collections.emptyList());
        }
        Map<String, Long> keyToProperty = new LinkedHashMap<>();
        for (String field : groupId.split(",")) {
            String[] keyAndProperty = field.trim().split(":");
            keyToProperty.put(keyAndProperty[0], Long.valueOf(keyAndProperty[1]));
        }
        Map<Long, CommonAssistProperty> properties = loadProperties(keyToProperty.values());
        List<CommonAssistField> fields = new ArrayList<>(keyToProperty.size());
        keyToProperty.forEach((key, propertyId) -> {
            CommonAssistProperty property = properties.get(propertyId);
            if (property == null) {
                throw new KDBizException("common assist property " + propertyId + " of group " + groupId
                        + " does not exist");
            }
            fields.add(new CommonAssistField(key, property));
        });
        return new CommonAssistGroup(fields);
    }

    @Override
    public String getGroupId(CommonAssistBook book, GroupOption option) {
        return groupOf(book, option, loadProperties(propertyIds(Collections.singletonList(book)))).getId();
    }

    @Override
    public Table<Long, Long, CommonAssistGroup> batchGetGroup(Collection<Long> orgIds, Collection<Long> bookTypeIds,
            GroupOption option) {
        List<CommonAssistBook> books = batchGetBook(orgIds, bookTypeIds);
        Map<Long, CommonAssistProperty> properties = loadProperties(propertyIds(books));
        Table<Long, Long, CommonAssistGroup> groups = HashBasedTable.create();
        books.forEach(book -> groups.put(book.getOrgId(), book.getBookTypeId(), groupOf(book, option, properties)));
        return groups;
    }

    @Override
    public Optional<CommonAssistGroup> getMaximalGroup(Collection<Long> orgIds, Collection<Long> bookTypeIds,
            GroupOption option) {
        Collection<CommonAssistGroup> groups = batchGetGroup(orgIds, bookTypeIds, option).values();
        CommonAssistGroup maximal = new CommonAssistGroup(Collections.emptyList());
        for (CommonAssistGroup group : groups) {
            if (group.size() > maximal.size()) {
                maximal = group;
            }
        }
        for (CommonAssistGroup group : groups) {
            if (!maximal.getFields().containsAll(group.getFields())) {
                return Optional.empty();
            }
        }
        return Optional.of(maximal);
    }

    @Override
    public Set<Long> filterOrgWithGroup(Collection<Long> orgIds, long bookTypeId, String groupId,
            GroupOption option) {
        List<CommonAssistField> wanted = getGroup(groupId).getFields();
        Table<Long, Long, CommonAssistGroup> groups = batchGetGroup(orgIds, Collections.singleton(bookTypeId), option);
        Set<Long> result = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            CommonAssistGroup group = groups.get(orgId, bookTypeId);
            List<CommonAssistField> fields = group == null ? Collections.emptyList() : group.getFields();
            if (fields.containsAll(wanted)) {
                result.add(orgId);
            }
        }
        return result;
    }

    @Override
    public int getMaxCommonAssistCount() {
        int max = 0;
        for (DynamicObject row : QueryServiceHelper.query(BOOK, "entries.seq seq",
                new QFilter("entries.property", ">", 0L).toArray())) {
            max = Math.max(max, row.getInt("seq"));
        }
        return max;
    }

    @Override
    public void requireTableControl(Long accountTableId) {
        requireControlMode(CommonAssistControlMode.ACCOUNT_TABLE);
    }

    @Override
    public void requireControlMode(CommonAssistControlMode mode) {
        if (mode != MODE) {
            throw new KDBizException(String.format(
                    "common assists are controlled by org and book type here; %s control is off", mode));
        }
    }

    private static Set<Long> propertyIds(List<CommonAssistBook> books) {
        Set<Long> ids = new HashSet<>();
        books.forEach(book -> book.getEntries().forEach(entry -> ids.add(entry.getPropertyId())));
        return ids;
    }

    private static CommonAssistGroup groupOf(CommonAssistBook book, GroupOption option,
            Map<Long, CommonAssistProperty> properties) {
        return new CommonAssistGroup(book.getEntries().stream()
                .filter(option::accepts)
                .map(entry -> new CommonAssistField(entry.getKey(), properties.get(entry.getPropertyId())))
                .collect(Collectors.toList()));
    }
}
