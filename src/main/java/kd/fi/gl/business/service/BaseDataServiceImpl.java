/*
 * Maps ids of a base-data entity to their number or their name. The values come from a cached map
 * kept for each entity and property, and missing ids are filled from a cached load. Both public
 * methods share one lookup and differ only in which property the entity type names.
 */
package kd.fi.gl.business.service;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.orm.util.ConcurrentReferenceHashMap;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.business.service.cache.EntityLocalCacheService;
import kd.fi.bd.interfaces.service.CacheService;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.interfaces.service.IBaseDataService;

public class BaseDataServiceImpl implements IBaseDataService {


    <T> CacheService<String, T> getCacheService(String entityId){
        return new EntityLocalCacheService(entityId);
    }
    @Override
    public Map<Long, String> batchGetNumberById(String entityId, Set<Long> ids) {
        return batchGetPropertyById(entityId,ids, BasedataEntityType::getNumberProperty);
    }

    @Override
    public Map<Long, String> batchGetNameById(String entityId, Set<Long> ids) {
        return  batchGetPropertyById(entityId,ids, BasedataEntityType::getNameProperty);
    }

    private Map<Long, String> batchGetPropertyById(String entityId, Set<Long> ids,
                                                   Function<BasedataEntityType, String> propertyGetter) {
        // A blank entity id or an empty id set returns an empty mutable map, with no metadata or
        // cache access.
        if(StringUtils.isEmpty(entityId) || CollectionUtils.isEmpty(ids)) {
            return new HashMap<>(1);
        }

        // The cast needs entityId to name a base-data entity. Any other entity type fails with
        // ClassCastException.
        BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityId);
        String propertyKey = propertyGetter.apply(entityType);
        CacheService<String, Map<Long, String>> cacheService = getCacheService(entityId);
        // The key separates number and name caches for one entity. For example, property "number"
        // on entity "e" gives "getPropertyById_number_e".
        String cacheKey=String.format("getPropertyById_%s_%s",propertyKey, entityId);
        // The map is created once for each key and then filled in place, so later calls skip the
        // load for ids already resolved.
        Map<Long, String> cache = cacheService.getOrLoadSync(cacheKey, ConcurrentReferenceHashMap::new, -1);
        Map<Long, String> result = new HashMap<>(ids.size());
        Set<Long> notFindIds=new HashSet<>(8);
        for (Long id : ids) {
            if (cache.containsKey(id)) {
                result.put(id, cache.get(id));
                continue;
            }

            notFindIds.add(id);
        }
        if (!notFindIds.isEmpty()) {
            // The sub-entity type holds only the one property, so the load reads just that field.
            EntityType subEntityType = entityType.getSubEntityType(Lists.newArrayList(new String[]{propertyKey}));
            // Missed ids are loaded in batches. Ids that the load does not return stay out of both
            // the result and the cache, and they are queried again on the next call.
            BatchProcessUtil.batchProcess(notFindIds, (batchIds)->{
                BusinessDataServiceHelper.loadFromCache(batchIds.toArray(), subEntityType).forEach((k, v) -> {
                    Long entryId = (Long)k;
                    String number = v.getString(propertyKey);
                    result.put(entryId, number);
                    cache.put(entryId, number);
                });

                return null;
            });
        }

        return result;
    }
}
