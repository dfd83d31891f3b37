// Stand-in for the host IDE API: scratch files. The stand-in keeps them in the project's `.idea/scratches` folder.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import host.HostProject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ScratchFileService {
  private static final ScratchFileService INSTANCE = new ScratchFileService();

  public enum Option { create_new_always }

  public static @NotNull ScratchFileService getInstance() {
    return INSTANCE;
  }

  /** The folder of scratch files: `.idea/scratches` of the open project. */
  static @NotNull Path folder() {
    return HostProject.getCurrent().getBaseDir().resolve(".idea").resolve("scratches");
  }

  /** The scratch file [name]; a new one (`name-1.ext`, …) when it exists and a new one is asked for. */
  public @Nullable VirtualFile findFile(@NotNull ScratchRootType rootType, @NotNull String name, @NotNull Option option) throws IOException {
    Path folder = Files.createDirectories(folder());
    Path file = folder.resolve(name);
    if (option == Option.create_new_always) {
      int dot = name.lastIndexOf('.');
      for (int i = 1; Files.exists(file); i++) file = folder.resolve(dot < 0 ? name + "-" + i : name.substring(0, dot) + "-" + i + name.substring(dot));
    }
    if (!Files.exists(file)) Files.createFile(file);
    return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file);
  }
}
