// Stand-in for the host IDE API: an in-memory file that cannot be written.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class ReadOnlyLightVirtualFile extends LightVirtualFile {
  public ReadOnlyLightVirtualFile(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    super(name, language, text);
    super.setWritable(false);
  }

  @Override
  public void setWritable(boolean writable) {
  }
}
