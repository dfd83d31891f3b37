// Stand-in for the host IDE API: registry flags, with the defaults the plug-in's descriptor declares
// (`registryKey`); the launcher's `--registry KEY=VALUE`, else a system property of the same name, overrides a default.
package com.intellij.openapi.util.registry;

import host.Descriptor;
import host.ExtensionBean;
import host.Main;
import org.jetbrains.annotations.NotNull;

public final class Registry {
  private Registry() { }

  public static boolean is(@NotNull String key) {
    return Boolean.parseBoolean(stringValue(key));
  }

  public static @NotNull String stringValue(@NotNull String key) {
    String override = Main.INSTANCE.getOptions().getRegistry().getOrDefault(key, System.getProperty(key));
    if (override != null) return override;
    for (ExtensionBean bean : Descriptor.INSTANCE.beans("com.intellij.registryKey")) {
      if (key.equals(bean.getAttributes().get("key"))) return bean.getAttributes().get("defaultValue");
    }
    throw new IllegalArgumentException("Undefined registry key: " + key);
  }
}
