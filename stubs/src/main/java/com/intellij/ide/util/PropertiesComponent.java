// Stand-in for the host IDE API: name -> value settings of a project (a project service) or of the application
// (getInstance()), kept as stored state in the project's .idea/workspace.xml.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@State(name = "PropertiesComponent")
public class PropertiesComponent implements PersistentStateComponent<PropertiesComponent.Values> {
  public static class Values {
    public Map<String, String> values = new ConcurrentHashMap<>();
  }

  private Values myValues = new Values();

  public static @NotNull PropertiesComponent getInstance(@NotNull Project project) {
    return project.getService(PropertiesComponent.class);
  }

  public static @NotNull PropertiesComponent getInstance() {
    return ApplicationManager.getApplication().getService(ApplicationProperties.class);
  }

  public @Nullable String getValue(@NotNull String name) {
    return myValues.values.get(name);
  }

  /** A null value removes the setting. */
  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.values.remove(name);
    else myValues.values.put(name, value);
  }

  public void setValue(@NotNull String name, boolean value) {
    myValues.values.put(name, String.valueOf(value));
  }

  /** False when the setting is absent. */
  public boolean getBoolean(@NotNull String name) {
    return Boolean.parseBoolean(myValues.values.get(name));
  }

  public boolean getBoolean(@NotNull String name, boolean defaultValue) {
    String value = myValues.values.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  /** Storing [defaultValue] removes the setting. */
  public void setValue(@NotNull String name, int value, int defaultValue) {
    if (value == defaultValue) myValues.values.remove(name);
    else myValues.values.put(name, String.valueOf(value));
  }

  public int getInt(@NotNull String name, int defaultValue) {
    String value = myValues.values.get(name);
    if (value == null) return defaultValue;
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  @Override
  public @NotNull Values getState() {
    return myValues;
  }

  @Override
  public void loadState(@NotNull Values state) {
    myValues = state;
  }

  /** The application's settings, stored apart from the project's. */
  @State(name = "ApplicationProperties")
  public static final class ApplicationProperties extends PropertiesComponent {
  }
}
