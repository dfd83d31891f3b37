// Stand-in for the host IDE API: the PSI change counters of a project.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PsiModificationTrackerImpl implements PsiModificationTracker {
  private final AtomicLong myCount = new AtomicLong();
  private final Map<Language, AtomicLong> myLanguageCounts = new ConcurrentHashMap<>();

  public void incCounter(@NotNull Language language) {
    myCount.incrementAndGet();
    myLanguageCounts.computeIfAbsent(language, l -> new AtomicLong()).incrementAndGet();
  }

  @Override
  public long getModificationCount() {
    return myCount.get();
  }

  @Override
  public @NotNull ModificationTracker forLanguage(@NotNull Language language) {
    AtomicLong count = myLanguageCounts.computeIfAbsent(language, l -> new AtomicLong());
    return count::get;
  }
}
