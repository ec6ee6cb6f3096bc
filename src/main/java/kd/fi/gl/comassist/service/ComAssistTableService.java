/*
 * Adapts query entity types, form fields, list columns, report columns and filter-bar columns to
 * the common assist ("comassist") fields configured either in a ComAssistTable or in a
 * CommonAssistGroup. The entity-type methods either change the given type in place or clone it
 * first and then call the in-place variant. The UI methods hide every comassist field or column
 * first, then show and reconfigure only those that match a configured key. A key matches either as
 * a prefix or as the part before the first dot of a field key. The last method turns filter-bar
 * selections into query filters, falling back to data-permission ids when nothing is selected.
 */
package kd.fi.gl.comassist.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ControlContext;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.vo.comassist.CommonAssistProperty;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * All methods are static and keep no state; every change is made on the objects passed in.
 */
public class ComAssistTableService {

    /**  方法说明: 简单修改查询方案 returnType  **/
    public static EntityType simpleModifyEntityType(ComAssistTable comAssistTable, EntityType oldType) {
        // For each configured assist, every field whose key starts with the assist key is passed
        // to modifyCommonAssistProp, so longer keys sharing that prefix are changed too. Keys for
        // which findProperty gives nothing are skipped. The cast requires oldType to be a
        // MainEntityType.
        comAssistTable.getCommonAssists().forEach(commonAssist -> ((MainEntityType)oldType)
                    .getAllFields().keySet().stream()
                    .filter(k -> k.startsWith(commonAssist.key))
                    .forEach(comAssistKey -> Optional.ofNullable(oldType.findProperty(comAssistKey))
                         .ifPresent(prop -> ComAssistService.modifyCommonAssistProp(commonAssist,prop))));
        // The very instance passed in is returned, now changed; callers that must keep the
        // original use modifyEntityType.
        return oldType;
    }

    /**  方法说明: 简单修改查询方案 returnType  **/
    public static EntityType simpleModifyEntityType(CommonAssistGroup group, EntityType oldType) {
        // An empty group leaves the type untouched and skips the MainEntityType cast.
        if(group.isEmpty()){
            return oldType;
        }
        for(CommonAssistField field : group.getFields()){
            // The property is read once per group field and applied to every entity key that has
            // that field's key as a prefix.
            CommonAssistProperty commonAssistProperty = field.getProperty();
            ((MainEntityType)oldType)
                    .getAllFields().keySet().stream()
                    .filter(k -> k.startsWith(field.getKey()))
                    .forEach(comAssistKey -> Optional.ofNullable(oldType.findProperty(comAssistKey))
                            .ifPresent(prop -> ComAssistService.modifyCommonAssistProp(commonAssistProperty,prop)));
        }
        return oldType;
    }

    /** 方法说明: 将原始returnType克隆然后修改 **/
    public static EntityType modifyEntityType(ComAssistTable comAssistTable, EntityType oldType){

        // The clone is the object that gets changed, so the caller's original type is not touched.
        EntityType newType;

        try{
            // The clone's ref entity type version and sub entity type cache are cleared before any
            // property on it is changed.
            newType = (EntityType)oldType.clone();
            ((MainEntityType)newType).clearRefEntityTypeVer();
            ((MainEntityType)newType).clearSubEntityTypecache();
        } catch(CloneNotSupportedException ex){
            // The checked CloneNotSupportedException becomes an unchecked KDException with
            // systemError, so callers need not catch it.
            throw new KDException(ex, BosErrorCode.systemError, new Object[0]);
        }
        // Reuses the in-place variant on the clone.
        return simpleModifyEntityType(comAssistTable,newType);
    }

    /** 方法说明: 将原始returnType克隆然后修改 **/
    public static EntityType modifyEntityType(CommonAssistGroup group, EntityType oldType){

        EntityType newType;

        try{
            newType = (EntityType)oldType.clone();
            ((MainEntityType)newType).clearRefEntityTypeVer();
            ((MainEntityType)newType).clearSubEntityTypecache();

        } catch(CloneNotSupportedException ex){
            throw new KDException(ex, BosErrorCode.systemError, new Object[0]);
        }
        // Same clone-then-modify order as the ComAssistTable variant.
        return simpleModifyEntityType(group,newType);
    }

    /** 方法说明: 动态设置逻辑属性 **/
    public static List<ListField> modifyListFields(CommonAssistGroup group, List<ListField> fields){
        // With an empty group the comassist list fields stay exactly as they were and are not
        // hidden, unlike modifyListColumn for a group.
        if(group.isEmpty()){
            return fields;
        }
        Map<String,CommonAssistField> fieldIndex = group.getFieldIndex();
        fields.stream()
                .filter(field->field.getKey().contains("comassist"))
                .forEach(field->{
                    CommonAssistField groupField;
                    CommonAssistProperty property;
                    // The index is looked up with the key part before the first dot, e.g.
                    // "comassist1.name" gives "comassist1". A field with no index entry or a null
                    // property is hidden rather than removed. Matching here uses contains, not
                    // startsWith.
                    if((groupField = fieldIndex.get(field.getKey().split("\\.")[0]) ) != null && (property = groupField.getProperty()) != null){
                        ComAssistService.modifyListField(property,field);
                    }else{
                        field.setVisible(false);
                    }
                });
        // The same list is returned; its elements were changed in place.
        return fields;
    }

    /** 方法说明: 动态设置界面逻辑字段 **/
    public static void modifyCommonAssistFields(ComAssistTable comAssistTable, IFormView view) {
        // && binds tighter than ||, so this is true for a BillView, or for a FormView that is not
        // a ReportView. Only such views enforce the assist's required flag; everywhere else
        // mustInput becomes false.
        boolean isBillView = view instanceof BillView || view instanceof FormView && !(view instanceof ReportView);
        Function<Boolean,Boolean> function = isRequired->isBillView && isRequired;
        modifyCommonAssistFields(comAssistTable, view, function);
    }

    /** 方法说明: 控制必填 **/
    public static void modifyCommonAssistFields(ComAssistTable comAssistTable, IFormView view,  Function<Boolean,Boolean> isMustInput) {
        // Without a visibility rule, every configured assist is shown.
        modifyCommonAssistFields(comAssistTable, view, isMustInput, isVisible -> true);
    }

    /** 方法说明: 控制可见 **/
    public static void modifyCommonAssistFields(ComAssistTable comAssistTable, IFormView view, Function<Boolean, Boolean> isMustInput, Function<Boolean, Boolean> isVisible) {

        // 先全部隐藏
        List<String> allComAssistKeys =  view.getModel().getDataEntityType().getAllFields().keySet().stream()
            .filter(field->field.startsWith("comassist")).collect(Collectors.toList());
        // The count is taken before any key is removed, so a later size change shows that at least
        // one field became visible.
        int comAssistKeysCount = allComAssistKeys.size();
        // Everything starting with "comassist" is hidden first, so keys absent from the table stay
        // hidden.
        view.setVisible(false, allComAssistKeys.toArray(new String[0]));

        // With a null table, all comassist fields remain hidden and only "showcomassist" is
        // handled.
        if(comAssistTable != null) {
            // 设置可见
            comAssistTable.getCommonAssists().forEach(commonAssist ->
            {
                // If no control exists for the key, field setup and mustInput are skipped, but
                // visibility is still set below. A control that is not a BasedataEdit fails the
                // cast.
                Optional.ofNullable(view.getControl(commonAssist.key))
                    .map(BasedataEdit.class::cast)
                    .ifPresent(commonAssistEdit ->{
                        ComAssistService.modifyCommonAssistField(commonAssist, commonAssistEdit);
                        // 设置必填
                        commonAssistEdit.setMustInput(isMustInput.apply(commonAssist.isRequired));
                    });
                //动态控制可见
                Boolean isCurVisible = isVisible.apply(commonAssist.accheck);
                // The visibility rule receives the assist's accheck flag; the default rule ignores
                // it and returns true.
                view.setVisible(isCurVisible, new String[]{commonAssist.key});
                // Only shown keys leave the list. For example, with 5 comassist keys and 2 shown,
                // the size goes from 5 to 3, so "showcomassist" becomes visible on a report.
                if(isCurVisible) {
                    // 动态移除
                    allComAssistKeys.remove(commonAssist.key);
                }
            });
            // 设置"显示辅助核算"可见- 报表使用
            if(view instanceof ReportView){
                // 有可见的逻辑字段时才显示
                view.setVisible(comAssistKeysCount != allComAssistKeys.size(), new String[]{"showcomassist"});
            }

        } else {
            // 设置"显示辅助核算"隐藏
            if(view.getModel().getDataEntityType().getAllFields().keySet().stream().anyMatch(field->field.equals("showcomassist")))
                view.setVisible(false, new String[]{"showcomassist"});
        }
    }

    /** 方法说明: 注册事件监听 **/
    public static void registerF7Listener(ComAssistTable comAssistTable, BillView view) {
        // Every configured key's control gets the same shared ComAssistService.F7Listener as its
        // before-F7-select listener.
        comAssistTable.getCommonAssists().stream()
            // 根据key取控件
            .map(commonAssist -> view.getControl(commonAssist.key))
            // 类型转换
            .map(BasedataEdit.class::cast)
            // 注入监听器
            .forEach(comAssistEdit->comAssistEdit.addBeforeF7SelectListener(ComAssistService.F7Listener));
    }

    /** 方法说明: 动态设置列表逻辑字段 **/
    public static void modifyListColumn(ComAssistTable comAssistTable, List<IListColumn> columns, Function<Boolean,Boolean> isVisible) {

        // Columns to drop are collected and removed only after the stream ends, because removing
        // them inside forEach would change the list being streamed.
        Set<IListColumn> toRemove = new HashSet<>(2);
        columns.stream()
                .filter(ListColumn.class::isInstance)
                .map(ListColumn.class::cast)
                .filter(column -> column.getFieldKey().startsWith("comassist"))
                .forEach(comAssistColumn -> {
                    if (comAssistTable != null) {
                        // The lookup uses the field key part before the first dot, as in
                        // modifyListFields.
                        Optional<CommonAssist> optionalCommonAssist = comAssistTable.getCommonAssist(comAssistColumn.getFieldKey().split("\\.")[0]);
                        // 更新
                        if (optionalCommonAssist.isPresent() && isVisible.apply(optionalCommonAssist.get().isAccheck())) {
                            // A column is reconfigured only when its assist is configured and the
                            // visibility rule accepts its accheck flag.
                            ComAssistService.modifyListColumn(optionalCommonAssist.get(), comAssistColumn);
                        } else {
                            // 隐藏
                            comAssistColumn.setVisible(0);
                            // Rejected columns are both made invisible and removed from the list.
                            toRemove.add(comAssistColumn);
                        }
                    } else {
                        // 隐藏
                        comAssistColumn.setVisible(0);
                        toRemove.add(comAssistColumn);
                    }
                });
        // Removal covers both the null-table case and the rejected columns.
        columns.removeAll(toRemove);
    }

    /** 方法说明: 动态设置列表逻辑字段 **/
    public static void modifyListColumn(CommonAssistGroup group, List<IListColumn> columns) {

        // Same collect-then-remove approach as the ComAssistTable overload.
        Set<IListColumn> toRemove = new HashSet<>(2);
        Map<String,CommonAssistField> fieldIndex = group.getFieldIndex();
        columns.stream()
                .filter(ListColumn.class::isInstance)
                .map(ListColumn.class::cast)
                .filter(column -> column.getFieldKey().startsWith("comassist"))
                .forEach(comAssistColumn->{
                    // An empty group hides and removes every comassist column.
                    if(group.isNotEmpty()){
                        // A missing field, or a field with a null property, leads to the
                        // hide-and-remove branch.
                        CommonAssistField field = fieldIndex.get(comAssistColumn.getFieldKey().split("\\.")[0]);
                        // 更新
                        if (Objects.nonNull(field) && field.getProperty() != null) {
                            ComAssistService.modifyListColumn(field.getProperty(),comAssistColumn);
                        } else {
                            // 隐藏
                            comAssistColumn.setVisible(0);
                            toRemove.add(comAssistColumn);
                        }
                    }else{
                        // 隐藏
                        comAssistColumn.setVisible(0);
                        toRemove.add(comAssistColumn);
                    }
                });
        // After this, only columns matched to a group field with a property remain.
        columns.removeAll(toRemove);
    }

    /** 方法说明: 动态设置报表字段 **/
    public static void modifyReportColumn(ComAssistTable comAssistTable, List<ReportColumn> columns){
        // Report columns are hidden through setHide and stay in the list, unlike list columns,
        // which are removed.
        columns.forEach(column->{
            String fieldKey = column.getFieldKey();
            if(fieldKey.startsWith("comassist")){

                // Every "id" in the key is removed to get the assist key, e.g. "comassist1id"
                // becomes "comassist1".
                String comAssistKey = fieldKey.replace("id","");
                Optional<CommonAssist> optionalCommonAssist = comAssistTable.getCommonAssist(comAssistKey);

                if(optionalCommonAssist.isPresent()){
                    //  更新
                    column.setHide(false);
                    // Visible report columns take the assist's localized name as their caption.
                    column.setCaption(optionalCommonAssist.get().getLocaleName());
                }else {
                    // 隐藏
                    column.setHide(true);
                }
            }
        });
    }

    /** 方法说明: 动态过滤栏控件 **/
    public static List<CommonFilterColumn> getCommonFilterColumns(ComAssistTable comAssistTable, ListView view, Function<Boolean,Boolean> isVisible) {
        // The "filtercontainerap" control supplies the entity type and control context that every
        // generated filter column shares.
        FilterContainer filterContainer = view.getControl("filtercontainerap");
        MainEntityType entityType = filterContainer.getEntityType();
        ControlContext controlContext = filterContainer.getContext();
        // An assist gets a filter column only if the visibility rule accepts its accheck flag and
        // showSpecifyFilter allows it for this bill form; the order follows getCommonAssists.
        return  comAssistTable.getCommonAssists().stream()
                .filter(commonAssist->isVisible.apply(commonAssist.isAccheck()) && CommonAssistUtil.showSpecifyFilter(commonAssist, view.getBillFormId()))
                .map(commonAssist-> ComAssistService.mapToCommonFilterColumn(commonAssist,entityType,view,controlContext))
                .collect(Collectors.toList());
    }

    /** 方法说明: 动态过滤栏控件 **/
    public static List<CommonFilterColumn> getCommonFilterColumns(CommonAssistGroup group, ListView view) {
        if(group.isEmpty()){
            // An empty group returns a new empty list without looking up the filter container.
            return new ArrayList<>(1);
        }
        FilterContainer filterContainer = view.getControl("filtercontainerap");
        MainEntityType entityType = filterContainer.getEntityType();
        ControlContext controlContext = filterContainer.getContext();
        List<CommonAssistField> fields = group.getFields();
        // Every group field gets a filter column, with no visibility or form check, unlike the
        // ComAssistTable overload.
        List<CommonFilterColumn> commonFilterColumnList = new ArrayList<>(fields.size());
        for(CommonAssistField field : fields){
            commonFilterColumnList.add(ComAssistService.mapToCommonFilterColumn(field,entityType,view,controlContext));
        }
        return commonFilterColumnList;
    }

    /**
     * Builds at most one "in" filter per assist, on the property name propGetter gives for the
     * assist key.
     */
    private static List<QFilter> getComAssistFilters(ComAssistTable comAssistTable, List<Long> permOrgs,
                                              BiFunction<String,CommonAssist,Set<Long>> valueGetter,
                                              Function<String,String> propGetter,
                                              String pkField){
        // The filters keep the order of getCommonAssists.
        List<QFilter> res = new LinkedList<>();
        for(CommonAssist commonAssist : comAssistTable.getCommonAssists()){
            // Explicit selections take priority. Only when the set is null or empty does the
            // data-permission lookup decide, and an empty result from that lookup adds no filter
            // for the assist.
            Set<Long> selectedValues = valueGetter.apply(pkField,commonAssist);
            if(CollectionUtils.isNotEmpty(selectedValues)){
                res.add(new QFilter(propGetter.apply(commonAssist.key),"in", selectedValues));
            }else{
                ComAssistService.getDataPermIds(commonAssist,permOrgs,pkField)
                        .map(pks->new QFilter(propGetter.apply(commonAssist.key),"in",pks))
                        .ifPresent(res::add);
            }
        }
        return res;
    }

    /**
     * 从过滤栏条件中获取辅助核算过滤条件
     * @param comAssistTable 辅助核算表
     * @param permOrgs   功能权限校验后的组织
     * @param filterInfo   过滤栏条件
     * @param pkField   "公共字段表的id字段"或"数据包对象的id字段"
     * @return List<QFilter>      过滤条件
     */
    public static List<QFilter> getComAssistFilters(ComAssistTable comAssistTable, List<Long> permOrgs,
                                                    FilterInfo filterInfo,Function<String,String> propGetter,String pkField){

        // The cast makes the lambda the valueGetter of the private overload.
        return  getComAssistFilters(comAssistTable,permOrgs,(BiFunction<String, CommonAssist, Set<Long>>) (field, comAssist) -> {
                // The filter-bar rows for the assist key are read; each row's pkField value
                // becomes a long id. For example, rows with ids 10 and 11 give {10, 11} and a
                // filter "prop in {10, 11}". With no rows, the empty set triggers the permission
                // fallback.
                DynamicObjectCollection dyos = filterInfo.getDynamicObjectCollection(comAssist.key);
                Set<Long> ids = new HashSet<>();
                if (CollectionUtils.isNotEmpty(dyos)) {
                    ids = dyos.stream().map(o -> o.getLong(field)).collect(Collectors.toSet());
                }
                return ids;
            }, propGetter,pkField);
    }

}
