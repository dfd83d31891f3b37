// Stand-in for the host IDE API: scratch files. The stand-in has no scratch root, so no file is a scratch file.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public final class ScratchUtil {
  private ScratchUtil() {
  }

  public static boolean isScratch(@Nullable VirtualFile file) {
    return false;
  }
}
