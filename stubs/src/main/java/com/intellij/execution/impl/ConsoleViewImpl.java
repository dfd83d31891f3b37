// Stand-in for the host IDE API: the run console; every text printed to it goes to standard output as is, at once,
// so it has no deferred text to flush. Its editor holds the printed text and prints each inlay on a line of its own;
// its component holds what a run shows below the output (an input line).
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleViewImpl implements ConsoleView {
  private static final List<ConsoleViewImpl> ourConsoles = new CopyOnWriteArrayList<>();
  private static volatile long ourLastPrint;

  private final DocumentImpl myDocument = new DocumentImpl("");
  private final JPanel myComponent = new JPanel();
  private final EditorImpl myEditor = new EditorImpl(myDocument, line -> print(line + "\n", ConsoleViewContentType.SYSTEM_OUTPUT, true));

  public ConsoleViewImpl(@NotNull Project project, boolean viewer) {
    ourConsoles.add(this);
  }

  /** The consoles made so far (the launcher types into their inputs), and when any of them last printed. */
  public static @NotNull List<ConsoleViewImpl> getConsoles() {
    return ourConsoles;
  }

  public static long getLastPrintTime() {
    return ourLastPrint;
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    print(text, contentType, false);
  }

  private void print(@NotNull String text, @NotNull ConsoleViewContentType contentType, boolean ownLine) {
    synchronized (System.out) {
      int length = myDocument.getTextLength();
      if (ownLine && length > 0 && myDocument.getText().charAt(length - 1) != '\n') text = "\n" + text;
      System.out.print(text);
      System.out.flush();
      myDocument.insertString(myDocument.getTextLength(), text);
      ourLastPrint = System.currentTimeMillis();
    }
  }

  public Editor getEditor() {
    return myEditor;
  }

  public void flushDeferredText() {
  }
}
