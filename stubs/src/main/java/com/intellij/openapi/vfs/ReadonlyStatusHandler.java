// Stand-in for the host IDE API: checks that files may be written (no one is asked: read-only files stay so).
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

/**
 * Lists the non-null files given whose isWritable is false, fixed in OperationStatus at the call;
 * nothing is made writable.
 */
public class ReadonlyStatusHandler {
  private static final ReadonlyStatusHandler ourInstance = new ReadonlyStatusHandler();

  public static @NotNull ReadonlyStatusHandler getInstance(@NotNull Project project) {
    return ourInstance;
  }

  public @NotNull OperationStatus ensureFilesWritable(@NotNull Collection<? extends VirtualFile> files) {
    return new OperationStatus(files.stream().filter(f -> f != null && !f.isWritable()).map(f -> (VirtualFile)f).toList());
  }

  public static final class OperationStatus {
    private final List<VirtualFile> myReadonlyFiles;

    OperationStatus(@NotNull List<VirtualFile> readonlyFiles) {
      myReadonlyFiles = readonlyFiles;
    }

    public boolean hasReadonlyFiles() {
      return !myReadonlyFiles.isEmpty();
    }

    public VirtualFile @NotNull [] getReadonlyFiles() {
      return myReadonlyFiles.toArray(VirtualFile.EMPTY_ARRAY);
    }

    public @NotNull String getReadonlyFilesMessage() {
      return myReadonlyFiles.size() == 1
             ? "File " + myReadonlyFiles.get(0).getPresentableUrl() + " is read-only"
             : myReadonlyFiles.size() + " files are read-only";
    }
  }
}
