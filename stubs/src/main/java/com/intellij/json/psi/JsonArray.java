// Stand-in for the host IDE API: a JSON array, [ value, ... ].
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface JsonArray extends JsonValue {
  @NotNull List<JsonValue> getValueList();
}
