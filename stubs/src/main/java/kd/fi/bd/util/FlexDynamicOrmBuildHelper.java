/*
 * Replacement of the base-data module's flex query planner: for an entity that carries an assist
 * group (assgrp, on the entity or on one of its entries) and chosen values per flex field, a copy
 * of the entity type with one property "assgrp_<flex field>" per field (on the assgrp column,
 * referring to the assist values, gl_assist_bd or for manual text gl_assist_txt), a join filter per
 * field on the field's values, and the select of each field's value, as assval for the first field
 * of the map and assval1, assval2, ... for the next ones.
 * The join type AUTO joins inner when concrete values are chosen, and left when every value or the
 * empty value (0 or "") is chosen; the empty value then matches rows without the dimension, unless
 * ignoreEmptyValue drops it from the chosen values.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.business.vo.FlexDynamicOrmVO;
import kd.fi.bd.enums.OrmJoinType;

public class FlexDynamicOrmBuildHelper {

    private static final String MANUAL_TEXT = "3";

    public static FlexDynamicOrmVO build(String entity, Map<String, Set<Object>> flexValues, OrmJoinType joinType,
            boolean ignoreEmptyValue) {
        MainEntityType type;
        try {
            type = (MainEntityType) EntityMetadataCache.getDataEntityType(entity).clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // the type that holds assgrp: the entity itself or the first entry that has it
        DynamicObjectType holder = type;
        String prefix = "";
        if (type.getProperty("assgrp") == null) {
            for (DynamicProperty property : type.getProperties()) {
                if (property.isCollection() && property.getItemType().getProperty("assgrp") != null) {
                    holder = property.getItemType();
                    prefix = property.getName() + ".";
                    break;
                }
            }
        }
        if (holder.getProperty("assgrp") == null) {
            throw new IllegalArgumentException("entity " + entity + " has no assist group (assgrp)");
        }
        String column = holder.getProperty("assgrp").getAlias();
        Map<String, FlexProperty> properties = FlexUtils.batchGetFlexProperty(flexValues.keySet().toArray(new String[0]));
        List<QFilter> filters = new ArrayList<>();
        List<String> selectFields = new ArrayList<>();
        for (Map.Entry<String, Set<Object>> flex : flexValues.entrySet()) {
            FlexProperty flexProperty = properties.get(flex.getKey());
            if (flexProperty == null) {
                continue;
            }
            String name = "assgrp_" + flex.getKey();
            String path = prefix + name;
            holder.addProperty(new BasedataProp(name, column,
                    MANUAL_TEXT.equals(flexProperty.getValueType()) ? "gl_assist_txt" : "gl_assist_bd"));
            Set<Object> values = flex.getValue() == null ? new HashSet<>() : new HashSet<>(flex.getValue());
            boolean emptyChosen = values.remove(0L) | values.remove("");
            if (ignoreEmptyValue) {
                emptyChosen = false;
            }
            boolean inner = !values.isEmpty() && !emptyChosen;
            QFilter join = QFilter.join(path, path + ".hg", new QFilter(path + ".asstype", "=", flex.getKey()),
                    inner ? ORMHint.JoinHint.INNER : ORMHint.JoinHint.LEFT, false);
            if (emptyChosen) {
                QFilter valueFilter = QFilter.isNull(path + ".assval");
                if (!values.isEmpty()) {
                    valueFilter.or(new QFilter(path + ".assval", "in", values));
                }
                join.and(valueFilter);
            } else if (!values.isEmpty()) {
                join.and(new QFilter(path + ".assval", "in", values));
            }
            filters.add(join);
            selectFields.add(path + ".assval assval" + (selectFields.isEmpty() ? "" : selectFields.size()));
        }
        return new FlexDynamicOrmVO(type, filters, selectFields);
    }
}
