/*
 * Stand-in for the platform's metadata cache. The metadata is the schema: entities, their tables,
 * properties, columns, references and entries are declared in plain text files under metadata/ on
 * the class path (the module's gl_* entities in src/main/resources, the platform's and base data's
 * in stubs/src/main/resources), and every declared table is created from them.
 *
 * File format, one declaration a line, '#' starts a comment; entity, entry and table lines start at
 * the line's start, property and column lines are indented:
 *   entity NAME TABLE          an entity; its id is column fid
 *   entry NAME TABLE           an entry of the last entity; id fentryid, parent link fid, seq fseq
 *   table TABLE                a table used by raw SQL only; its lines are "COLUMN TYPE"
 *   alias NAME ENTITY          another name of an entity declared in any of the files
 *   PROPERTY COLUMN TYPE       a property of the last entity or entry
 * TYPE is long, int, decimal, string, boolean, date, or "ref ENTITY" for a reference; a simple TYPE
 * may be followed by the property's default value (the column's default, and the value of a new
 * object made with default values).
 * Properties are made of the platform's kinds: long ones are LongProps, string ones VarcharProps,
 * references BasedataProps, entries EntryProps. An entity with the properties number and name is
 * a base-data entity (BasedataEntityType); another one with the property billno, or with the
 * word "bill" after its table (a bill numbered by another field), a bill (BillEntityType).
 */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;

public class EntityMetadataCache {

    private static Map<String, MainEntityType> entities;
    /** table → column → SQL type */
    private static Map<String, Map<String, String>> tables;

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = entities().get(name.toLowerCase());
        if (type == null) {
            throw new IllegalArgumentException("entity " + name + " is not declared in the metadata");
        }
        return type;
    }

    /** A copy of the entity's type with only its id and the named properties. */
    public static DynamicObjectType getSubDataEntityType(String name, Collection<String> properties) {
        return getDataEntityType(name).getSubEntityType(properties);
    }

    public static boolean isDeclared(String name) {
        return entities().containsKey(name.toLowerCase());
    }

    /** The CREATE TABLE statements of every declared table. */
    public static List<String> ddl() {
        entities();
        List<String> result = new ArrayList<>();
        tables.forEach((table, columns) -> {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            String sep = "";
            for (Map.Entry<String, String> column : columns.entrySet()) {
                sql.append(sep).append(column.getKey()).append(' ').append(column.getValue());
                sep = ", ";
            }
            result.add(sql.append(')').toString());
        });
        return result;
    }

    private static synchronized Map<String, MainEntityType> entities() {
        if (entities == null) {
            Map<String, MainEntityType> loadedEntities = new LinkedHashMap<>();
            tables = new LinkedHashMap<>();
            Map<String, String> aliases = new LinkedHashMap<>();
            for (String file : files()) {
                parse(file, loadedEntities, aliases);
            }
            aliases.forEach((alias, name) -> loadedEntities.put(alias, loadedEntities.get(name)));
            entities = loadedEntities;
        }
        return entities;
    }

    private static void parse(String resource, Map<String, MainEntityType> result, Map<String, String> aliases) {
        MainEntityType entity = null;
        DynamicObjectType current = null;
        Map<String, String> table = null;
        List<String[]> lines = new ArrayList<>();
        List<Boolean> heads = new ArrayList<>();
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(resource);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int hash = line.indexOf('#');
                String[] words = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                if (!words[0].isEmpty()) {
                    lines.add(words);
                    heads.add(!Character.isWhitespace(line.charAt(0)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
        for (int i = 0; i < lines.size(); i++) {
            String[] words = lines.get(i);
            switch (heads.get(i) ? words[0] : "") {
                case "entity":
                    entity = isBasedata(lines, heads, i) ? new BasedataEntityType(words[1])
                            : isBill(lines, heads, i) ? new BillEntityType(words[1]) : new MainEntityType(words[1]);
                    entity.setAlias(words[2]);
                    current = entity;
                    table = table(words[2]);
                    addProperty(current, table, "id", "fid", "long", null);
                    result.put(words[1].toLowerCase(), entity);
                    break;
                case "entry":
                    EntityType entry = new EntityType(words[1]);
                    entry.setAlias(words[2]);
                    entry.setParent(entity);
                    entity.registerSimpleProperty(new EntryProp(words[1], words[2], entry));
                    current = entry;
                    table = table(words[2]);
                    addProperty(current, table, "id", "fentryid", "long", null);
                    table.put("fid", "BIGINT DEFAULT 0");
                    addProperty(current, table, "seq", "fseq", "int", null);
                    break;
                case "table":
                    current = null;
                    table = table(words[1]);
                    break;
                case "alias":
                    aliases.put(words[1].toLowerCase(), words[2].toLowerCase());
                    break;
                default:
                    if (current == null) {
                        table.put(words[0].toLowerCase(), sqlType(words[1]));
                    } else {
                        addProperty(current, table, words[0], words[1], words[2],
                                words.length > 3 ? words[3] : null);
                    }
            }
        }
    }

    /** Whether the entity declared at line i has the properties number and name. */
    private static boolean isBasedata(List<String[]> lines, List<Boolean> heads, int i) {
        boolean number = false;
        boolean name = false;
        for (int j = i + 1; j < lines.size() && !heads.get(j); j++) {
            number |= "number".equals(lines.get(j)[0]);
            name |= "name".equals(lines.get(j)[0]);
        }
        return number && name;
    }

    /** Whether the entity declared at line i has the property billno or is marked "bill" after its table. */
    private static boolean isBill(List<String[]> lines, List<Boolean> heads, int i) {
        if (lines.get(i).length > 3 && "bill".equals(lines.get(i)[3])) {
            return true;
        }
        for (int j = i + 1; j < lines.size() && !heads.get(j); j++) {
            if ("billno".equals(lines.get(j)[0])) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> table(String name) {
        return tables.computeIfAbsent(name.toLowerCase(), k -> new LinkedHashMap<>());
    }

    private static void addProperty(DynamicObjectType type, Map<String, String> table, String name, String column,
            String kind, String refEntity) {
        table.put(column.toLowerCase(), sqlType(kind));
        String alias = column.toLowerCase();
        switch (kind) {
            case "long":
                type.registerSimpleProperty(new LongProp(name, alias));
                break;
            case "string":
                type.registerSimpleProperty(new VarcharProp(name, alias));
                break;
            case "ref":
                type.registerSimpleProperty(new BasedataProp(name, alias, refEntity));
                break;
            case "decimal":
                type.registerSimpleProperty(new AmountProp(name, alias));
                break;
            case "date":
                type.registerSimpleProperty(new DateTimeProp(name, alias));
                break;
            default:
                type.registerSimpleProperty(new DynamicProperty(name, alias, javaType(kind), null, null));
        }
        if (refEntity != null && !"ref".equals(kind)) {
            table.put(alias, sqlType(kind).replaceFirst(" DEFAULT .*", "") + " DEFAULT '" + refEntity + "'");
            type.getProperty(name).setDefaultValue(refEntity);
        }
    }

    private static String sqlType(String kind) {
        switch (kind) {
            case "long":
            case "ref":
                return "BIGINT DEFAULT 0";
            case "int":
                return "INT DEFAULT 0";
            case "decimal":
                return "DECIMAL(38,10) DEFAULT 0";
            case "boolean":
                return "CHAR(1) DEFAULT '0'";
            case "date":
                return "TIMESTAMP";
            case "string":
                return "VARCHAR DEFAULT ''";
            default:
                throw new IllegalArgumentException("unknown metadata type " + kind);
        }
    }

    private static Class<?> javaType(String kind) {
        switch (kind) {
            case "long":
                return Long.class;
            case "ref":
                return DynamicObject.class;
            case "int":
                return Integer.class;
            case "decimal":
                return BigDecimal.class;
            case "boolean":
                return Boolean.class;
            case "date":
                return Date.class;
            default:
                return String.class;
        }
    }

    /** The metadata files on the class path, in name order. */
    private static List<String> files() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = EntityMetadataCache.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    for (JarEntry e : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                        if (e.getName().startsWith("metadata/") && e.getName().endsWith(".meta")) {
                            names.add(e.getName());
                        }
                    }
                } else {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> list = Files.list(dir)) {
                        list.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".meta"))
                                .forEach(n -> names.add("metadata/" + n));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the metadata files", e);
        }
        return new ArrayList<>(names);
    }
}
