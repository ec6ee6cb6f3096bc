/*
 * The start. Where the platform would load the module, this class does the host's part and no
 * more: it starts the stand-in platform (database and metadata), loads the user's SQL data files,
 * calls the module's entry point the way the platform calls it, prints the result, then prints the
 * rows of each --show query.
 *
 *   host [--data FILE.sql]... [--show "SELECT ..."]... KIND ARGS...
 *   KIND check CLASS ORG PERIOD BOOKTYPE   a period-close check plug-in, as the close framework runs it
 *        task CLASS JSON-MAP                 a scheduled task, as the scheduler runs it
 *        validate CLASS ENTITY OPERATION JSON-IDS
 *                                            a validator, as the operation framework runs it on the
 *                                            loaded objects; the result is its errors
 *        call CLASS METHOD JSON-ARRAY [METHOD JSON-ARRAY]...
 *                                            a public static entry, as a form, report or module calls it;
 *                                            each further method is called on the result before (on
 *                                            the same object after a void method)
 *        new CLASS JSON-ARRAY METHOD JSON-ARRAY [METHOD JSON-ARRAY]...
 *                                            a public object built with those constructor arguments and
 *                                            its methods called in turn; the last result is printed
 * A void method's result is its arguments as it left them.
 * Arguments are bound from JSON to the parameter types (of several overloads, the one they fit best); a DynamicObject is given as {"entity": E, "id": N}
 * and loaded; a value the module builds itself is given as {"$call": [CLASS, STATIC-METHOD, JSON-ARRAY]},
 * a new object as {"$new": [CLASS, JSON-ARRAY]};
 * a callback (an interface of one method) is given as null: each call it gets is printed, and one that maps a
 * value gives back what it got.
 * The start waits until the work the entry submitted to the platform's thread service is done, then
 * prints (a data set as its rows, a data object as its values); the business metrics reported during the run are printed after the result.
 */
package host;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.Database;
import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.ext.fi.fcm.IClosePeriodCheckPlugin;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class Host {

    /** The calls that the callbacks handed to the module got during the last run. */
    public static final List<List<Object>> CALLBACKS = new ArrayList<>();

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
            System.err.println("usage: host [--data FILE.sql]... [--show SQL]... check|task|service|call|new ARGS...");
            System.exit(2);
        }
        start(data.toArray(new String[0]));
        Object result = run(rest.get(0), rest.subList(1, rest.size()).toArray(new String[0]));
        ThreadService.awaitSubmitted();
        result = printable(result);
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.IgnoreErrorGetter));
        if (!CALLBACKS.isEmpty()) {
            System.out.println("\ncallbacks:");
            System.out.println(JSON.toJSONString(CALLBACKS, SerializerFeature.PrettyFormat));
        }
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
        CALLBACKS.clear();
        ThreadCache.clear();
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
            case "call": {
                Object result = invoke(null, Class.forName(args[0]), args[1], args.length > 2 ? args[2] : "[]");
                return chain(result, args, 3);
            }
            case "service": {
                Object service = invoke(null, Class.forName("kd.fi.gl.business.GLServiceFactory"), "getService",
                        JSON.toJSONString(Collections.singletonList(args[0])));
                return chain(service, args, 1);
            }
            case "new": {
                Object target = construct(args[0], args[1]);
                Object result = target;
                for (int i = 2; i + 1 < args.length; i += 2) {
                    result = invoke(target, target.getClass(), args[i], args[i + 1]);
                }
                return result;
            }
            case "validate": {
                kd.bos.entity.validate.AbstractValidator validator = (kd.bos.entity.validate.AbstractValidator) newInstance(args[0]);
                DynamicObject[] objects = BusinessDataServiceHelper.load(JSON.parseArray(args[3]).toArray(),
                        kd.bos.entity.EntityMetadataCache.getDataEntityType(args[1]));
                validator.setDataEntities(Arrays.stream(objects).map(kd.bos.entity.ExtendedDataEntity::new)
                        .toArray(kd.bos.entity.ExtendedDataEntity[]::new));
                validator.validate();
                return validator.getValidateResult();
            }
            default:
                throw new IllegalArgumentException("unknown kind " + kind + " (" + Arrays.toString(args) + ")");
        }
    }

    /** Calls each further METHOD JSON-ARRAY pair on the result of the one before. */
    private static Object chain(Object result, String[] args, int from) throws Throwable {
        Object target = result;
        for (int i = from; i + 1 < args.length; i += 2) {
            result = invoke(target, target.getClass(), args[i], args[i + 1]);
            // after a void method the next one is called on the same object
            target = voidCall ? target : result;
        }
        return result;
    }

    /** Whether the last method invoked was void. */
    private static boolean voidCall;

    /**
     * Calls the public method of that name whose parameters take the JSON arguments (static when the
     * target is null), and gives its result; a void method gives its arguments as it left them.
     */
    private static Object invoke(Object target, Class<?> type, String name, String json) throws Throwable {
        List<Executable> methods = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == (target == null)) {
                methods.add(method);
            }
        }
        Map.Entry<Executable, Object[]> chosen = best(methods, json);
        if (chosen != null) {
            Method method = (Method) chosen.getKey();
            Object[] values = chosen.getValue();
            try {
                method.setAccessible(true);
                Object result = method.invoke(target, values);
                voidCall = method.getReturnType() == void.class;
                return voidCall ? values : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        throw new IllegalArgumentException("no public " + (target == null ? "static " : "") + name + " taking " + json + " in " + type);
    }

    /** A new object of the class, built by the public constructor that the JSON arguments fit best. */
    private static Object construct(String className, String json) throws ReflectiveOperationException {
        Map.Entry<Executable, Object[]> ctor = best(Arrays.asList(Class.forName(className).getConstructors()), json);
        if (ctor == null) {
            throw new IllegalArgumentException("no public constructor taking " + json + " in " + className);
        }
        return ((Constructor<?>) ctor.getKey()).newInstance(ctor.getValue());
    }

    /**
     * Of the methods or constructors, the one the JSON arguments fit best, with its bound arguments, or null where
     * none takes them: a number goes to a numeric parameter, a string to a String, a boolean to a boolean, an array
     * to an array or collection, an object to a map or to a type having each of its keys, before any other type
     * that takes them; a tie goes to the first in the order of their signatures, so each run chooses the same.
     */
    private static Map.Entry<Executable, Object[]> best(List<? extends Executable> executables, String json) {
        JSONArray given = JSON.parseArray(json);
        Map.Entry<Executable, Object[]> best = null;
        int bestFit = -1;
        List<Executable> ordered = new ArrayList<>(executables);
        ordered.sort(Comparator.comparing(Executable::toGenericString));
        for (Executable executable : ordered) {
            Object[] values = bindAll(executable, json);
            if (values == null) {
                continue;
            }
            Class<?>[] classes = executable.getParameterTypes();
            int fit = IntStream.range(0, classes.length).map(i -> fit(given.get(i), classes[i])).sum();
            if (fit > bestFit) {
                best = new AbstractMap.SimpleEntry<>(executable, values);
                bestFit = fit;
            }
        }
        return best;
    }

    /** How well a JSON argument fits a parameter type: 2 its own kind, 1 a type that takes anything, 0 a conversion. */
    private static int fit(Object arg, Class<?> type) {
        Class<?> wrapped = wrap(type);
        if (arg == null || calls(arg)) {
            return type == Object.class ? 1 : 2;
        }
        if (arg instanceof Number) {
            return Number.class.isAssignableFrom(wrapped) ? 2 : type == Object.class ? 1 : 0;
        }
        if (arg instanceof String) {
            return CharSequence.class.isAssignableFrom(type) ? 2 : type == Object.class ? 1 : 0;
        }
        if (arg instanceof Boolean) {
            return wrapped == Boolean.class ? 2 : type == Object.class ? 1 : 0;
        }
        if (arg instanceof JSONArray) {
            return type.isArray() || Collection.class.isAssignableFrom(type) ? 2 : type == Object.class ? 1 : 0;
        }
        if (Map.class.isAssignableFrom(type) || type == DynamicObject.class) {
            return 2;
        }
        Set<String> properties = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Arrays.stream(c.getDeclaredFields()).forEach(f -> properties.add(f.getName().toLowerCase()));
            Arrays.stream(c.getDeclaredMethods()).map(m -> m.getName().replaceFirst("^(set|get|is)", ""))
                    .forEach(n -> properties.add(n.toLowerCase()));
        }
        return ((JSONObject) arg).keySet().stream().allMatch(k -> properties.contains(k.replace("_", "").toLowerCase())) ? 2 : 0;
    }

    /** The JSON arguments bound to the parameters, or null where they do not fit them. */
    private static Object[] bindAll(Executable executable, String json) {
        JSONArray args = JSON.parseArray(json);
        if (executable.getParameterCount() != args.size()) {
            return null;
        }
        Object[] values;
        try {
            values = bind(executable, args);
        } catch (JSONException e) {
            return null;
        }
        Class<?>[] classes = executable.getParameterTypes();
        JSONArray given = JSON.parseArray(json);
        return IntStream.range(0, values.length).allMatch(i -> values[i] == null ? given.get(i) == null
                : wrap(classes[i]).isInstance(values[i])) ? values : null;
    }

    private static Class<?> wrap(Class<?> type) {
        return type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
    }

    /** Binds the JSON arguments to the parameter types of a method or constructor. */
    private static Object[] bind(Executable executable, JSONArray args) {
        Type[] types = executable.getGenericParameterTypes();
        Class<?>[] classes = executable.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            if (calls(arg)) {
                values[i] = resolve(arg);
            } else if (arg == null && classes[i].isInterface() && Arrays.stream(classes[i].getMethods())
                    .filter(m -> Modifier.isAbstract(m.getModifiers())).count() == 1) {
                values[i] = callback(classes[i]);
            } else if (classes[i] == DynamicObject.class && arg instanceof JSONObject) {
                values[i] = BusinessDataServiceHelper.loadSingle(((JSONObject) arg).get("id"), ((JSONObject) arg).getString("entity"));
            } else {
                values[i] = JSON.parseObject(JSON.toJSONString(arg), types[i]);
            }
        }
        return values;
    }

    /** Whether a JSON argument holds {"$call": [CLASS, METHOD, JSON-ARRAY]} or {"$new": [CLASS, JSON-ARRAY]} somewhere. */
    private static boolean calls(Object json) {
        return json instanceof JSONObject && (((JSONObject) json).containsKey("$call") || ((JSONObject) json).containsKey("$new")
                || ((JSONObject) json).values().stream().anyMatch(Host::calls))
                || json instanceof JSONArray && ((JSONArray) json).stream().anyMatch(Host::calls);
    }

    /** The argument with each {"$call": [CLASS, METHOD, JSON-ARRAY]} replaced by what that static call gives. */
    private static Object resolve(Object json) {
        if (json instanceof JSONObject && ((JSONObject) json).containsKey("$call")) {
            JSONArray call = ((JSONObject) json).getJSONArray("$call");
            try {
                String callArgs = call.size() > 2 ? call.getJSONArray(2).toJSONString() : "[]";
                return invoke(null, Class.forName(call.getString(0)), call.getString(1), callArgs);
            } catch (Throwable e) {
                throw new IllegalArgumentException("argument " + json + " failed", e);
            }
        }
        if (json instanceof JSONObject && ((JSONObject) json).containsKey("$new")) {
            JSONArray create = ((JSONObject) json).getJSONArray("$new");
            String ctorArgs = create.size() > 1 ? create.getJSONArray(1).toJSONString() : "[]";
            try {
                return construct(create.getString(0), ctorArgs);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("argument " + json + " failed", e);
            }
        }
        if (json instanceof JSONObject) {
            ((JSONObject) json).replaceAll((key, value) -> resolve(value));
        } else if (json instanceof JSONArray) {
            ((JSONArray) json).replaceAll(Host::resolve);
        }
        return json;
    }

    /** A callback that records the arguments of each call it gets. */
    private static Object callback(Class<?> type) {
        InvocationHandler handler = (proxy, method, methodArgs) -> {
            if (method.getDeclaringClass() == Object.class) {
                return "equals".equals(method.getName()) ? proxy == methodArgs[0]
                        : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : type.getName();
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, methodArgs);
            }
            CALLBACKS.add(methodArgs == null ? new ArrayList<>() : Arrays.asList(methodArgs));
            // a callback that maps (e.g. a field-name getter) gives back what it got
            return methodArgs != null && methodArgs.length == 1 && method.getReturnType().isInstance(methodArgs[0])
                    ? methodArgs[0] : null;
        };
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** What is printed for a result: a data set as its rows, a data object as its values, in lists too. */
    private static Object printable(Object result) {
        if (result instanceof DataSet) {
            return rows((DataSet) result);
        }
        if (result instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) result;
            Map<String, Object> values = new LinkedHashMap<>();
            for (DynamicProperty property : object.getDynamicObjectType().getProperties()) {
                // a referenced object is shown by its id, an entry by its rows
                values.put(property.getName(), property.isReference() ? object.get(property.getName() + "_id")
                        : printable(object.get(property.getName())));
            }
            return values;
        }
        if (result instanceof Object[]) {
            result = Arrays.asList((Object[]) result);
        }
        if (result instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) result) {
                items.add(printable(item));
            }
            return items;
        }
        return result;
    }

    /** The rows of a data set, each a map of field to value. */
    private static List<Map<String, Object>> rows(DataSet dataSet) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[] names = dataSet.getRowMeta().getFieldNames();
        for (Row row : dataSet) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                values.put(names[i], row.get(i));
            }
            rows.add(values);
        }
        return rows;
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
