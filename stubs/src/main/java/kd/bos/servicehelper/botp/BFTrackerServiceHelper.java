/*
 * Stand-in for the platform's business-flow tracker (BOTP): the links made when one bill is pushed
 * to another are the rows of table t_botp_billtracker (source entity and bill, target entity and
 * bill). The source bills of some bills are all the bills upstream of them along these links, the
 * target bills all those downstream; both are given by entity.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class BFTrackerServiceHelper {

    public static Map<String, HashSet<Long>> findSourceBills(String entity, Long[] billIds) {
        return follow(entity, billIds, "ft", "fs");
    }

    public static Map<String, HashSet<Long>> findTargetBills(String entity, Long[] billIds) {
        return follow(entity, billIds, "fs", "ft");
    }

    /** Walks the links from the "from" side to the "to" side until no new bill is reached. */
    private static Map<String, HashSet<Long>> follow(String entity, Long[] billIds, String from, String to) {
        Map<String, HashSet<Long>> found = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        List<Object[]> frontier = new ArrayList<>();
        for (Long id : billIds) {
            frontier.add(new Object[]{entity, id});
            seen.add(entity + "#" + id);
        }
        while (!frontier.isEmpty()) {
            List<Object[]> next = new ArrayList<>();
            for (Object[] bill : frontier) {
                SqlBuilder sql = new SqlBuilder().append("SELECT " + to + "entity, " + to + "billid FROM t_botp_billtracker"
                        + " WHERE " + from + "entity = ? AND " + from + "billid = ?", bill[0], bill[1]);
                DB.query(DBRoute.of("sys"), sql, rs -> {
                    while (rs.next()) {
                        String e = rs.getString(1);
                        long id = rs.getLong(2);
                        if (seen.add(e + "#" + id)) {
                            found.computeIfAbsent(e, k -> new HashSet<>()).add(id);
                            next.add(new Object[]{e, id});
                        }
                    }
                    return null;
                });
            }
            frontier = next;
        }
        return found;
    }
}
