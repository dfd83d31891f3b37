// Stand-in for the host IDE API: the texts of the host's microservices support that the plug-in shows, and those of
// the HTTP header inspection base.
package com.intellij.microservices;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;

public final class MicroservicesBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "inspection.incorrect.http.header.panel.checkbox.text", "Custom HTTP headers",
    "inspection.incorrect.http.header.problem", "Unknown HTTP header",
    "inspection.incorrect.http.header.add.custom.fix.family", "Add to custom HTTP headers",
    "inspection.incorrect.http.header.add.custom.fix", "Add ''{0}'' to custom HTTP headers");

  private MicroservicesBundle() { }

  public static @NotNull String message(@NotNull String key, Object... params) {
    return MessageFormat.format(MESSAGES.getOrDefault(key, key), params);
  }
}
