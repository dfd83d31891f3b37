// Stand-in for the host IDE API: caches a computed value on a PSI element (one per provider class) until one
// of its dependencies changes.
package com.intellij.psi.util;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A dependency other than a tracker, PSI file or element keeps stamp 0 here, so a Document or
 * VirtualFile never drops the value, unlike the IDE, which tracks their stamps.
 */
public final class CachedValuesManager {
  private static final Map<Class<?>, Key<Cached>> ourKeys = new ConcurrentHashMap<>();

  private CachedValuesManager() {
  }

  private record Cached(Object value, Object[] dependencies, long[] stamps) {
    boolean isUpToDate() {
      for (int i = 0; i < dependencies.length; i++) if (stampOf(dependencies[i]) != stamps[i]) return false;
      return true;
    }
  }

  private static long stampOf(Object dependency) {
    if (dependency instanceof ModificationTracker tracker) return tracker.getModificationCount();
    if (dependency instanceof PsiFile file) return file.getModificationStamp();
    if (dependency instanceof PsiElement element) return element.isValid() ? 0 : -1;
    return 0;
  }

  @SuppressWarnings("unchecked")
  public static <T> T getCachedValue(@NotNull PsiElement context, @NotNull CachedValueProvider<T> provider) {
    Key<Cached> key = ourKeys.computeIfAbsent(provider.getClass(), c -> Key.create("CachedValue " + c.getName()));
    Cached cached = context.getUserData(key);
    if (cached != null && cached.isUpToDate()) return (T)cached.value();
    CachedValueProvider.Result<T> result = provider.compute();
    if (result == null) return null;
    Object[] dependencies = result.getDependencyItems();
    long[] stamps = new long[dependencies.length];
    for (int i = 0; i < dependencies.length; i++) stamps[i] = stampOf(dependencies[i]);
    context.putUserData(key, new Cached(result.getValue(), dependencies, stamps));
    return result.getValue();
  }
}
