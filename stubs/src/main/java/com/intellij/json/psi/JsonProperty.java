// Stand-in for the host IDE API: a property of a JSON object, "name": value. The name element is the quoted
// string; getName is its unquoted value; the value is null when missing (malformed text).
package com.intellij.json.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonProperty extends PsiNamedElement {
  @Override
  @NotNull String getName();

  @NotNull JsonValue getNameElement();

  @Nullable JsonValue getValue();
}
