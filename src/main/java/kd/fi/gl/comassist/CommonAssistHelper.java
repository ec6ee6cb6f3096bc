/*
 * Static helpers that adapt report columns, form fields and query filters to the common assist
 * fields chosen in a CommonAssistGroup. Report and form code use modifyReportColumn and
 * modifyCommonAssistGroupFields. These hide every field whose key starts with "comassist", then
 * show and re-caption only the chosen ones. getComAssistFilters turns each chosen field into an
 * "in" filter. It uses the values the user selected in the filter, or else the data-permission ids
 * from ComAssistService. No state is held between calls.
 */
package kd.fi.gl.comassist;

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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.vo.comassist.CommonAssistProperty;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.service.ComAssistService;

/**
 * 辅助资料助手类
 *
 */
public class CommonAssistHelper {


    /**
     * 对报表返回的字段元数据进行定制化处理
     *
     * 将报表返回的辅助资料字段 根据放入的资料类型进行自定义处理
     * 如果没有定制辅助资料, 则将辅助资料字段隐藏
     * 如果有定制辅助资料, 显示定制的辅助资料并且更改辅助资料的 标题, 其余辅助资料字段隐藏
     *
     * @param commonAssistGroup 辅助资料集合
     * @param columns 字段集合
     */
    public static void modifyReportColumn(CommonAssistGroup commonAssistGroup, List<ReportColumn> columns){
        // With no chosen assist fields, every comassist column is hidden and captions are left
        // alone.
        if (commonAssistGroup.isEmpty()) {
            // 将返回的字段中的辅助资料字段隐藏
            columns.forEach(column -> {
                String fieldKey = column.getFieldKey();
                if (fieldKey.startsWith("comassist")) {
                    column.setHide(true);
                }
            });
        } else {
            Map<String, CommonAssistField> fieldIndex = commonAssistGroup.getFieldIndex();
            columns.forEach(column -> {
                String fieldKey = column.getFieldKey();
                if (fieldKey.startsWith("comassist")) {
                    // String.replace removes every "id", so a column key "comassist1id" becomes
                    // the field key "comassist1".
                    String comAssistKey = fieldKey.replace("id", "");
                    if (fieldIndex.containsKey(comAssistKey)) {
                        column.setHide(false);
                        // A shown column takes its caption from the assist property's name,
                        // replacing the report's default title.
                        column.setCaption(new LocaleString(fieldIndex.get(comAssistKey).getProperty().getName()));
                    } else {
                        column.setHide(true);
                    }
                }
            });
        }
    }

    /**
     * 修改辅助资料的字段内容
     *
     * @param commonAssistGroup 选择的辅助资料集合.
     * @param view IFormView.
     */
    public static void modifyCommonAssistGroupFields(CommonAssistGroup commonAssistGroup, IFormView view) {
        // The key list is taken from the model's entity type, so it holds only fields declared
        // there.
        List<String> allComAssistKeys = view.getModel().getDataEntityType().getAllFields().keySet().stream()
                .filter(field -> field.startsWith("comassist")).collect(Collectors.toList());
        boolean hasShowComAssist = view.getModel().getDataEntityType().getAllFields().keySet().stream()
                .anyMatch(field -> field.equals("showcomassist"));
        // 隐藏所有的辅助资料
        view.setVisible(false, allComAssistKeys.toArray(new String[]{}));
        // Everything is hidden first, so only the chosen assists end up visible. A chosen field
        // with no control on the view stays hidden.
        if (Objects.nonNull(commonAssistGroup) && commonAssistGroup.isNotEmpty()) {
            commonAssistGroup.getFields().forEach(commonAssist -> Optional.ofNullable(view.getControl(commonAssist.getKey())).map(BasedataEdit.class::cast).ifPresent(commonAssistEdit -> {
                modifyCommonAssistField(commonAssist.getProperty(), commonAssistEdit);
                // 显示特定的辅助资料
                view.setVisible(true, commonAssist.getKey());
            }));
            if (hasShowComAssist) {
                view.setVisible(true, "showcomassist");
            }
        } else {
            // When nothing is chosen, the showcomassist switch is hidden and its value is reset to
            // false, so it cannot stay on with no fields behind it.
            if (hasShowComAssist) {
                view.setVisible(false, "showcomassist");
                view.getModel().setValue("showcomassist", false);
            }
            // 隐藏所有的辅助资料
            view.setVisible(false, allComAssistKeys.toArray(new String[]{}));
        }
    }

    /**
     * 获得辅助资料的过滤条件
     *
     * @param commonAssistGroup 选择的辅助资料集合.
     * @param permOrgs 权限组织.
     * @param filterInfo 过滤信息.
     * @param propGetter 字段名称转换处理对象
     * @param pkField 主键字段名
     * @return 过滤条件集合
     */
    public static List<QFilter> getComAssistFilters(CommonAssistGroup commonAssistGroup, List<Long> permOrgs, FilterInfo filterInfo, Function<String, String> propGetter, String pkField) {
        // The value getter reads the filter's collection for the field key and collects each row's
        // pkField value. A missing or empty collection yields an empty set.
        return getComAssistFilters(commonAssistGroup, permOrgs, (field, comAssist) -> {
            DynamicObjectCollection dyos = filterInfo.getDynamicObjectCollection(comAssist.getKey());
            Set<Long> ids = new HashSet<>();
            if (CollectionUtils.isNotEmpty(dyos)) {
                ids = dyos.stream().map(o -> o.getLong(field)).collect(Collectors.toSet());
            }
            return ids;
        }, propGetter, pkField);
    }

    /**
     * Builds at most one filter per chosen field, in field order. propGetter maps the field key to
     * the queried property name.
     */
    private static List<QFilter> getComAssistFilters(CommonAssistGroup commonAssistGroup, List<Long> permOrgs,
                                                     BiFunction<String, CommonAssistField, Set<Long>> valueGetter,
                                                     Function<String, String> propGetter, String pkField) {
        List<QFilter> res = new LinkedList<>();
        for (CommonAssistField commonAssist : commonAssistGroup.getFields()) {
            Set<Long> selectedValues = valueGetter.apply(pkField, commonAssist);
            // An explicit selection takes precedence: for example, picking ids {5, 8} adds "prop
            // in (5, 8)", and no permission lookup is made for that field.
            if (CollectionUtils.isNotEmpty(selectedValues)) {
                res.add(new QFilter(propGetter.apply(commonAssist.getKey()), "in", selectedValues));
                continue;
            }
            // With nothing selected, permission ids are used. If the Optional is empty, that field
            // adds no filter at all.
            ComAssistService.getDataPermIds(commonAssist.getProperty(), permOrgs, pkField)
                    .map(pks -> new QFilter(propGetter.apply(commonAssist.getKey()), "in", pks))
                    .ifPresent(res::add);
        }
        return res;
    }

    /**
     * 自定义修改辅助资料
     *
     * @param commonAssistProperty 辅助资料配置
     * @param comAssistEdit 辅助资料对象
     */
    public static void modifyCommonAssistField(CommonAssistProperty commonAssistProperty, BasedataEdit comAssistEdit) {
        // Only the caption is changed: it is set from the property's name.
        comAssistEdit.setCaption(new LocaleString(commonAssistProperty.getName()));
    }

    /**
     * 获取 辅助资料的对象信息
     *
     * @param commonAssistGroup 需要查询的辅助资料
     * @return CommonAssist 数据信息
     */
    public static List<CommonAssist> getCommonAssists(CommonAssistGroup commonAssistGroup) {
        // Converts each chosen field with CommonAssist.of, keeping the group's field order.
        return commonAssistGroup.getFields().stream().map(field -> CommonAssist.of(field)).collect(Collectors.toList());
    }
}
