/*
 * Turns a JSON object of flex field to a value or value array into per-field value lists, then
 * saves and collects the assist-group ids for them through FlexUtils.batchSaveFlexData. getHgIds
 * first asks FinalProcessUtil.canGetHgIds whether the values are few enough and throws
 * KDBizException otherwise.
 */
package kd.fi.gl.autotrans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.gl.util.FinalProcessUtil;
import kd.fi.gl.util.FlexUtils;

/**
 * 期末处理方案上的核算维度：每个维度可选多个值（JSON：维度 → 值或值的数组），
 * 各维度取值的全部组合即方案要用到的核算维度组合（hg）
 */
public class FinalProcessAssgrp {

    /**
     * One entry per JSON key, in the order the parsed object hands them out.
     */
    private final List<AssgrpValues> flex2Values;

    private FinalProcessAssgrp(List<AssgrpValues> flex2Values) {
        this.flex2Values = flex2Values;
    }

    public static FinalProcessAssgrp create(String assvalJson) {
        List<AssgrpValues> flex2Values = new ArrayList<>(4);
        JSONObject.parseObject(assvalJson).forEach((flexField, value) -> flex2Values.add(new AssgrpValues(flexField, valuesOf(value))));
        return new FinalProcessAssgrp(flex2Values);
    }

    /**
     * 一个维度的值：数组为其各项，单个值为它自己，null 为没有值
     */
    private static List<Object> valuesOf(Object value) {
        if (value instanceof JSONArray) {
            // The array is copied into a new list rather than kept as the JSON array itself.
            return new ArrayList<>((JSONArray) value);
        }
        // Example: 5 gives [5] and null gives an empty list.
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    /**
     * 各维度取值的全部组合的 id（没有的组合即保存），维度都没有值时为空；组合数超出上限时报错
     */
    public Set<Long> getHgIds() {
        if (!FinalProcessUtil.canGetHgIds(flex2Values)) {
            throw new KDBizException(ResManager.loadKDString("核算维度的取值组合过多，请减少所选的值。",
                    "FinalProcessAssgrp_0", "fi-gl-common"));
        }
        Map<String, List<Object>> flexFieldToValues = new LinkedHashMap<>(8);
        for (AssgrpValues values : flex2Values) {
            // Fields without values are left out, so {a:[1,2], c:null} passes only a.
            if (!values.getValues().isEmpty()) {
                flexFieldToValues.put(values.flexField, new ArrayList<>(values.getValues()));
            }
        }
        // The LinkedHashSet keeps the returned order and drops repeated ids.
        return new LinkedHashSet<>(FlexUtils.batchSaveFlexData(flexFieldToValues, false));
    }

    /**
     * 一个核算维度的可选值
     */
    public static class AssgrpValues {

        private final String flexField;

        private final List<Object> values;

        AssgrpValues(String flexField, List<Object> values) {
            this.flexField = flexField;
            this.values = values;
        }

        public List<Object> getValues() {
            return values;
        }
    }
}
