// Stand-in for the host IDE API: the root type of scratch files. The stand-in has no scratch files, so
// no file belongs to it.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScratchRootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() { }

  public static @NotNull ScratchRootType getInstance() {
    return INSTANCE;
  }

  public boolean containsFile(@Nullable VirtualFile file) {
    return false;
  }
}
