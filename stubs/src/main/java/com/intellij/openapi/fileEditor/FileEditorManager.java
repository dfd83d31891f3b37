// Stand-in for the host IDE API: the open editors. Opening a file gives a text editor over the file's document; the file
// opened last is the selected one.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiManager;
import host.HostEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.beans.PropertyChangeListener;
import java.util.Objects;

public class FileEditorManager {
  private final Project myProject;
  private VirtualFile mySelected;
  private final java.util.List<VirtualFile> myOpenFiles = new java.util.concurrent.CopyOnWriteArrayList<>();

  public FileEditorManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
    return project.getService(FileEditorManager.class);
  }

  /** Opens [file]; opening it with focus prints `[open] PATH`. */
  public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    // Printing is stub-only; the IDE's openFile prints nothing and instead shows the file in an
    // editor tab.
    if (focusEditor) System.out.println("[open] " + file.getPresentableUrl());
    mySelected = file;
    if (!myOpenFiles.contains(file)) myOpenFiles.add(file);
    // A new editor is made on every call over the file's PSI document, and a file without a PSI
    // file or document throws here, whereas the IDE reuses the editor of an already open tab.
    Editor editor = new HostEditor(Objects.requireNonNull(PsiDocumentManager.getInstance(myProject).getDocument(
      Objects.requireNonNull(PsiManager.getInstance(myProject).findFile(file)))), myProject, 0);
    return new FileEditor[]{new HostTextEditor(file, editor)};
  }

  /** The files opened so far, in order. */
  public VirtualFile @NotNull [] getOpenFiles() {
    return myOpenFiles.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public VirtualFile @NotNull [] getSelectedFiles() {
    return mySelected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{mySelected};
  }

  private static final class HostTextEditor extends UserDataHolderBase implements TextEditor {
    private final VirtualFile myFile;
    private final Editor myEditor;
    private final JPanel myComponent = new JPanel();

    HostTextEditor(@NotNull VirtualFile file, @NotNull Editor editor) {
      myFile = file;
      myEditor = editor;
    }

    @Override
    public @NotNull Editor getEditor() {
      return myEditor;
    }

    @Override
    public @NotNull VirtualFile getFile() {
      return myFile;
    }

    @Override
    public @NotNull JComponent getComponent() {
      return myComponent;
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
      return myComponent;
    }

    @Override
    public @NotNull String getName() {
      return "Text";
    }

    @Override
    public void setState(@NotNull FileEditorState state) { }

    @Override
    public boolean isModified() {
      return false;
    }

    @Override
    public boolean isValid() {
      return myFile.isValid();
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) { }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) { }

    @Override
    public void dispose() { }
  }
}
