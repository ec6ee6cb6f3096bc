/*
 * Turns a map of computed indicator values for one organization and period into IndicatorData rows
 * and writes them in a single save. All rows get one shared creation timestamp, and their ids come
 * from one bulk request. getInstance returns a new, stateless instance on each call.
 */
package kd.fi.gl.schedule.indicat.model.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.orm.ORM;
import kd.fi.gl.schedule.indicat.model.GLIndicator;

public class IndicatorDataService {
    public static IndicatorDataService getInstance() {
        return new IndicatorDataService();
    }

    //创建本地财务指标数据，并保存至数据库
    public List<IndicatorData> createAndSaveIndicatorData(int year, int month, long orgId, Map<GLIndicator, String> indicatorData) {
        // An empty map returns an empty list at once, which also keeps the get(0) below from
        // failing.
        if (indicatorData.size() == 0) return new ArrayList<>(0);
        Date now = new Date();
        List<IndicatorData> dataList = indicatorData.entrySet().stream()
                .map((e) -> createIndicatorData(year, month, orgId, e.getKey(), e.getValue()))
                .peek(data -> data.setCreateDate(now))
                .collect(Collectors.toList());
        // The entity type is read from the first element; every element is an IndicatorData.
        DataEntityType dt = (DataEntityType) DataEntityType.getDataEntityType(dataList.get(0).getClass());
        long[] ids = ORM.create().genLongIds(dt, dataList.size());
        // Ids are handed out by position, before the save that needs them.
        for (int i = 0; i < ids.length; i++) {
            dataList.get(i).setId(ids[i]);
        }
        BusinessDataWriter.save(dt, dataList.toArray(new IndicatorData[0]));
        return dataList;
    }

    private IndicatorData createIndicatorData(int year, int month, long orgId, GLIndicator indicator, String data) {
        String name = indicator.name();
        // The number gets a period suffix. With month 0, "ABC" becomes "ABC_y", and a name already
        // ending in "_y" is kept as it is. With any other month, "_m" is always appended, so month
        // 3 turns "ABC" into "ABC_m".
        if (month == 0) {
            if (!"_y".equals(name.substring(name.length() - 2)))
                name += "_y";
        } else
            name += "_m";
        IndicatorData indicatorData = new IndicatorData();
        indicatorData.setData(data);
        indicatorData.setYear(year);
        indicatorData.setMonth(month);
        indicatorData.setOrgId(orgId);
        indicatorData.setNumber(name);
        return indicatorData;
    }

}
