// Stand-in for the host IDE API: a JSON object, { "name": value, ... }.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface JsonObject extends JsonValue {
  @NotNull List<JsonProperty> getPropertyList();

  /** The first property with this (unquoted) name, or null. */
  @Nullable JsonProperty findProperty(@NotNull String name);
}
