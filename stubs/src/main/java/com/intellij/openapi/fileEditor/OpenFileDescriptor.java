// Stand-in for the host IDE API: where to open a file in an editor, by line and column or by offset.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;
  private final int myOffset;

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int line, int column) {
    this(project, file, line, column, -1);
  }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) {
    this(project, file, -1, -1, offset);
  }

  private OpenFileDescriptor(Project project, VirtualFile file, int line, int column, int offset) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
    myOffset = offset;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  public int getOffset() {
    return myOffset;
  }
}
