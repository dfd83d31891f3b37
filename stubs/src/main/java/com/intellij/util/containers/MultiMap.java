// Stand-in for the host IDE API: a map from a key to a collection of values.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap;

  public MultiMap() {
    this(new HashMap<>());
  }

  private MultiMap(Map<K, Collection<V>> map) {
    myMap = map;
  }

  public static <K, V> @NotNull MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public static <K, V> @NotNull MultiMap<K, V> createLinked() {
    return new MultiMap<>(new LinkedHashMap<>());
  }

  public static <K, V> @NotNull MultiMap<K, V> empty() {
    return new MultiMap<>(Collections.emptyMap());
  }

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public @NotNull Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values != null ? values : List.of();
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public @NotNull Set<K> keySet() {
    return myMap.keySet();
  }

  public @NotNull Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  /**
   * Copies every value into a new list at call time, so values put later do not show in it; the
   * platform's MultiMap returns a live view instead.
   */
  public @NotNull Collection<V> values() {
    List<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }
}
