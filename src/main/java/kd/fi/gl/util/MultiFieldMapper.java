/*
 * Keeps values of type T findable by several named keys at once. Each named extractor gets its own
 * hash map from extracted key to value, put writes the value into every map, and a lookup reads
 * one field's map. A later value with the same extracted key replaces the earlier one in that
 * field's map only. removeByField touches a single map, so the value stays reachable through the
 * other fields.
 */
package kd.fi.gl.util;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class MultiFieldMapper<T> {
  private final Set<String> indexField;
  private final List<Pair<String, Function<T, Object>>> fieldExtractors;

  private final Map<String, Map<Object, T>> indexMaps;

  private int size;

  /**
   * If a name repeats, the later empty map replaces the earlier one, so both extractors write into
   * the same map.
   */
  @SafeVarargs
  public MultiFieldMapper(Pair<String, Function<T, Object>>... fieldExtractors) {
    if (fieldExtractors == null) {
      throw new IllegalArgumentException("FieldFetchValues can not be null");
    }
    this.fieldExtractors = Arrays.asList(fieldExtractors);
    this.indexField = this.fieldExtractors.stream().map(Pair::getKey)
        .collect(Collectors.toSet());
    this.indexMaps = Maps.newHashMapWithExpectedSize(16);
    for (Pair<String, Function<T, Object>> fieldExtractor : fieldExtractors) {
      this.indexMaps.put(fieldExtractor.getKey(), Maps.newHashMap());
    }
  }

  public final void put(T value) {
    if (value == null) {
      throw new IllegalArgumentException("Value can not be null");
    }
    // The counter is checked before it increments, counts puts rather than distinct values, and is
    // never lowered by removes. The first 100001 puts pass and the 100002nd throws.
    if (this.size++ > 100000) {
      throw new IllegalArgumentException("Mapping size is too large");
    }

    for (Pair<String, Function<T, Object>> fieldExtractor : fieldExtractors) {
      Map<Object, T> tMap = this.indexMaps.get(fieldExtractor.getKey());
      tMap.put(fieldExtractor.getValue().apply(value), value);
    }
  }


  public Optional<T> getByField(String field, Object fieldValue) {
    if(!this.indexField.contains(field)) {
      throw new IllegalArgumentException("FieldName is not exist");
    }
    return Optional.ofNullable(this.indexMaps.get(field).get(fieldValue));
  }

  public <R> Optional<R> getFieldValue(String field,  Object fieldValue, Function<T, R> function) {
    return getByField(field, fieldValue).map(function);
  }

  public boolean contaions(String fieldName, Object fieldValue) {
    return getByField(fieldName, fieldValue).isPresent();
  }

  public Set<String> getIndexField() {
    return indexField;
  }

  /**
   * Unknown field names are silently ignored here, whereas getByField throws for them.
   */
  public void removeByField(String field, Object fieldValue) {
    if(this.indexField.contains(field)) {
      this.indexMaps.get(field).remove(fieldValue);
    }
  }
}
