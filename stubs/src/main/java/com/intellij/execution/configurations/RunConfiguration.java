// Stand-in for the host IDE API: a run configuration, what a run runs; here only its name.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface RunConfiguration {
  @NotNull String getName();
}
