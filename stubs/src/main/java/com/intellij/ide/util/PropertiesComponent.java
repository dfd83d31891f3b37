// Stand-in for the host IDE API: per-project string settings (name -> value), kept in memory for the
// lifetime of the project; one instance per project, made as a project service.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static @NotNull PropertiesComponent getInstance(@NotNull Project project) {
    return project.getService(PropertiesComponent.class);
  }

  public @Nullable String getValue(@NotNull String name) {
    return myValues.get(name);
  }

  /** A null value removes the setting. */
  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  public void setValue(@NotNull String name, boolean value) {
    myValues.put(name, String.valueOf(value));
  }

  /** False when the setting is absent. */
  public boolean getBoolean(@NotNull String name) {
    return Boolean.parseBoolean(myValues.get(name));
  }
}
