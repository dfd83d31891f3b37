// Stand-in for the host IDE API: JSON PSI helpers the plug-in calls.
package com.intellij.json;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonUtil {
  private JsonUtil() {
  }

  /** The value of the object's property with this name if it is of the given class, else null. */
  public static <T extends JsonValue> @Nullable T getPropertyValueOfType(@NotNull JsonObject object, @NotNull String name,
                                                                         @NotNull Class<T> clazz) {
    JsonProperty property = object.findProperty(name);
    JsonValue value = property == null ? null : property.getValue();
    return clazz.isInstance(value) ? clazz.cast(value) : null;
  }

  /** The file's top-level value if it is an object, else null. */
  public static @Nullable JsonObject getTopLevelObject(@Nullable JsonFile file) {
    return file != null && file.getTopLevelValue() instanceof JsonObject object ? object : null;
  }
}
