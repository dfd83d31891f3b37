// Stand-in for the host IDE API: the root type of scratch files: the files of the project's `.idea/scratches` folder
// (see ScratchFileService).
package com.intellij.ide.scratch;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ScratchRootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() { }

  public static @NotNull ScratchRootType getInstance() {
    return INSTANCE;
  }

  public boolean containsFile(@Nullable VirtualFile file) {
    return file != null && host.HostProject.getCurrent() != null && file.getPath().startsWith(ScratchFileService.folder().toString().replace('\\', '/') + "/");
  }

  /** A new scratch file [fileName] holding [text]. */
  public @Nullable VirtualFile createScratchFile(@Nullable Project project, @NotNull String fileName, @Nullable Language language,
                                                 @NotNull String text, @NotNull ScratchFileService.Option option) {
    try {
      VirtualFile file = ScratchFileService.getInstance().findFile(this, fileName, option);
      if (file != null) file.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
      return file;
    }
    catch (IOException e) {
      return null;
    }
  }
}
