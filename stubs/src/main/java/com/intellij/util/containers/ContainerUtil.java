// Stand-in for the host IDE API: collection helpers the plug-in calls.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ContainerUtil {
  private ContainerUtil() { }

  public static <T> @NotNull List<T> filter(@NotNull Collection<? extends T> items, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : items) {
      if (condition.value(item)) result.add(item);
    }
    return result;
  }

  public static <T> @NotNull List<T> filterIsInstance(@NotNull Collection<?> items, @NotNull Class<? extends T> type) {
    List<T> result = new ArrayList<>();
    for (Object item : items) {
      if (type.isInstance(item)) result.add(type.cast(item));
    }
    return result;
  }

  public static <T, V> @NotNull List<V> map(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(array.length);
    for (T t : array) result.add(mapping.apply(t));
    return result;
  }

  public static <T, V> @NotNull List<V> map(@NotNull Collection<? extends T> collection, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  /** A new list: the items of a, then those of b. */
  public static <T> @NotNull List<T> concat(@NotNull List<? extends T> a, @NotNull List<? extends T> b) {
    List<T> result = new ArrayList<>(a);
    result.addAll(b);
    return result;
  }

  @SafeVarargs
  public static <T> @NotNull ArrayList<T> newArrayList(T @NotNull ... items) {
    // List.of throws NullPointerException on a null item, so this stub rejects nulls, unlike the
    // IDE's newArrayList, which keeps them.
    return new ArrayList<>(List.of(items));
  }

  /** A map of keys[i] to values[i]; both lists have the same size. */
  public static <K, V> @NotNull java.util.HashMap<K, V> newHashMap(@NotNull List<? extends K> keys, @NotNull List<? extends V> values) {
    if (keys.size() != values.size()) throw new IllegalArgumentException(keys + " and " + values + " differ in size");
    java.util.HashMap<K, V> map = new java.util.HashMap<>();
    for (int i = 0; i < keys.size(); i++) map.put(keys.get(i), values.get(i));
    return map;
  }

  public static <T> @NotNull List<T> emptyList() {
    return List.of();
  }

  public static <T> void addIfNotNull(@NotNull Collection<? super T> result, @Nullable T element) {
    if (element != null) result.add(element);
  }

  public static <T> boolean exists(@NotNull Iterable<? extends T> items, @NotNull Predicate<? super T> condition) {
    for (T t : items) if (condition.test(t)) return true;
    return false;
  }

  public static <T> @Nullable T find(@NotNull Iterable<? extends T> items, @NotNull Predicate<? super T> condition) {
    for (T item : items) if (condition.test(item)) return item;
    return null;
  }

  public static <T> @Nullable T getFirstItem(@Nullable List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> @Nullable T getLastItem(@Nullable List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
  }
}
