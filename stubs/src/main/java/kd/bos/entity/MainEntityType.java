/*
 * Stand-in for the platform's main entity type, as declared in the metadata files. The entity's
 * application is the one whose number is the entity name's prefix (gl_voucher: gl). No versions of
 * referenced types and no sub-type cache are kept here, so clearing them has nothing to do.
 */
package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {

    private String dbRouteKey;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** This type and its entry types (at any depth), by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        addEntries(this, entities);
        return entities;
    }

    private static void addEntries(EntityType type, Map<String, EntityType> entities) {
        for (DynamicProperty property : type.getProperties()) {
            if (property.getItemType() instanceof EntityType) {
                EntityType entry = (EntityType) property.getItemType();
                entities.put(entry.getName(), entry);
                addEntries(entry, entities);
            }
        }
    }

    /** The id of the entity's application, or null when that application is not registered. */
    public String getAppId() {
        AppInfo app = AppMetadataCache.getAppInfo(getName().substring(0, Math.max(getName().indexOf('_'), 0)));
        return app == null ? null : app.getId();
    }

    /** A copy of this type with only its id and the named properties (an entry keeps its rows' type). */
    public MainEntityType getSubEntityType(Collection<String> names) {
        MainEntityType sub = new MainEntityType(getName());
        sub.setAlias(getAlias());
        sub.setDBRouteKey(dbRouteKey);
        try {
            for (DynamicProperty property : getProperties()) {
                if ("id".equalsIgnoreCase(property.getName())
                        || names.stream().anyMatch(n -> n.equalsIgnoreCase(property.getName()))) {
                    sub.registerSimpleProperty((DynamicProperty) property.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        return sub;
    }

    public void clearRefEntityTypeVer() {
    }

    public void clearSubEntityTypecache() {
    }
}
