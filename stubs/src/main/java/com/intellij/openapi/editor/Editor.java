// Stand-in for the host IDE API: a text editor showing one document, with a caret. The launcher makes one
// (host.HostEditor) over the file and position a command names.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import org.jetbrains.annotations.Nullable;

public interface Editor extends UserDataHolder {
  @NotNull Document getDocument();

  @NotNull CaretModel getCaretModel();

  @Nullable Project getProject();

  default @NotNull SelectionModel getSelectionModel() {
    return new SelectionModel() { };
  }

  /** The file of the editor's document, if it has one. */
  default @Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(getDocument());
  }

  /** The console editor's inlays; an editor of the launcher has none (null). */
  default InlayModel getInlayModel() {
    return null;
  }

  default @NotNull JComponent getContentComponent() {
    return new JPanel();
  }

  /** The editor's component; one of the launcher is never shown. */
  default @NotNull JComponent getComponent() {
    return getContentComponent();
  }

  default @NotNull ScrollingModel getScrollingModel() {
    return new ScrollingModel() { };
  }

  /** The point of [offset]: its column and line, one pixel each. */
  default @NotNull java.awt.Point offsetToXY(int offset) {
    int line = getDocument().getLineNumber(offset);
    return new java.awt.Point(offset - getDocument().getLineStartOffset(line), line);
  }

  /** The highlighter over the document, by the lexer of its file's language. */
  default @NotNull com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    com.intellij.psi.PsiFile file = getProject() == null ? null : com.intellij.psi.PsiDocumentManager.getInstance(getProject()).getPsiFile(getDocument());
    if (file == null) throw new IllegalStateException("No file for this editor");
    return com.intellij.openapi.editor.highlighter.EditorHighlighter.forDocument(getDocument(), file.getLanguage());
  }
}
