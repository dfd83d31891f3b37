// Stand-in for the host IDE API: a component that answers data keys for the actions invoked in it.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataProvider {
  @Nullable Object getData(@NotNull String dataId);
}
