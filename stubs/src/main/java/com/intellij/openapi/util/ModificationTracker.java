// Stand-in for the host IDE API: something whose changes are counted.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();
}
