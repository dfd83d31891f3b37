// Stand-in for the host IDE API: a JSON string literal; getValue is its content without quotes, escapes resolved.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

public interface JsonStringLiteral extends JsonLiteral {
  @NotNull String getValue();
}
