/*
 * The start. Where the platform would load the module, this class does the host's part and no
 * more: it starts the stand-in platform (database and metadata), loads the user's SQL data files,
 * calls the module's entry point the way the platform calls it, prints the result, then prints the
 * rows of each --show query.
 *
 *   host [--data FILE.sql]... [--show "SELECT ..."]... KIND ARGS...
 *   KIND check CLASS ORG PERIOD BOOKTYPE   a period-close check plug-in, as the close framework runs it
 *        task CLASS JSON-MAP                 a scheduled task, as the scheduler runs it
 *        call CLASS METHOD JSON-ARRAY        a public static entry, as a form, report or module calls it
 * The business metrics reported during the run are printed after the result.
 */
package host;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.db.Database;
import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.ext.fi.fcm.IClosePeriodCheckPlugin;
import kd.bos.schedule.executor.AbstractTask;

public final class Host {

    private Host() {
    }

    public static void main(String[] args) throws Throwable {
        List<String> data = new ArrayList<>();
        List<String> shows = new ArrayList<>();
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--data".equals(args[i])) {
                data.add(args[++i]);
            } else if ("--show".equals(args[i])) {
                shows.add(args[++i]);
            } else {
                rest.add(args[i]);
            }
        }
        if (rest.isEmpty()) {
            System.err.println("usage: host [--data FILE.sql]... [--show SQL]... check|task|call ARGS...");
            System.exit(2);
        }
        start(data.toArray(new String[0]));
        Object result = run(rest.get(0), rest.subList(1, rest.size()).toArray(new String[0]));
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue));
        List<Map<String, Object>> metrics = BizMetricsServiceHelper.takeReported();
        if (!metrics.isEmpty()) {
            System.out.println("\nmetrics reported:");
            System.out.println(JSON.toJSONString(metrics, SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteDateUseDateFormat));
        }
        for (String sql : shows) {
            System.out.println("\n" + sql);
            List<Map<String, Object>> rows = show(sql);
            if (!rows.isEmpty()) {
                System.out.println(String.join("\t", rows.get(0).keySet()));
            }
            for (Map<String, Object> row : rows) {
                System.out.println(row.values().stream().map(String::valueOf).reduce((a, b) -> a + "\t" + b).orElse(""));
            }
        }
        System.exit(0);
    }

    /** Starts the stand-in on an empty database and loads the SQL data files. */
    public static void start(String... dataFiles) {
        Database.reset();
        BizMetricsServiceHelper.takeReported();
        for (String file : dataFiles) {
            String path = new File(file).getAbsolutePath().replace("'", "''");
            Database.run(c -> c.createStatement().execute("RUNSCRIPT FROM '" + path + "' CHARSET 'UTF-8'"));
        }
    }

    /** Calls an entry point of the given kind, as the platform calls it, and gives its result. */
    public static Object run(String kind, String... args) throws Throwable {
        switch (kind) {
            case "check": {
                IClosePeriodCheckPlugin plugin = (IClosePeriodCheckPlugin) newInstance(args[0]);
                return plugin.execute(new CheckContext(Long.valueOf(args[1]), Long.valueOf(args[2]), args[3]));
            }
            case "task": {
                AbstractTask task = (AbstractTask) newInstance(args[0]);
                task.execute(RequestContext.get(), args.length > 1 ? JSON.parseObject(args[1]) : new HashMap<>());
                return null;
            }
            case "call":
                return call(Class.forName(args[0]), args[1], args.length > 2 ? JSON.parseArray(args[2]) : new JSONArray());
            default:
                throw new IllegalArgumentException("unknown kind " + kind + " (" + Arrays.toString(args) + ")");
        }
    }

    /** Calls the public static method of that name and argument count, the arguments bound from JSON. */
    private static Object call(Class<?> type, String name, JSONArray args) throws Throwable {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Type[] types = method.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = JSON.parseObject(JSON.toJSONString(args.get(i)), types[i]);
                }
                try {
                    return method.invoke(null, values);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new IllegalArgumentException("no public static " + name + " with " + args.size() + " arguments in " + type);
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The rows of a query, each a map of column to value. */
    public static List<Map<String, Object>> show(String sql) {
        return Database.run(c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        });
    }
}
