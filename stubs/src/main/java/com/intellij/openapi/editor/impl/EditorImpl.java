// Stand-in for the host IDE API: an editor of a document, with settings, folding and inlays, and Swing parts that
// are never shown. A console's editor prints each inlay it gets on its own line (`[inlay] text`); an inlay whose
// text holds the launcher's `--click TEXT` is clicked once, on the EDT.
package com.intellij.openapi.editor.impl;

import com.intellij.codeInsight.hints.presentation.PresentationRenderer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.FoldingModel;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import host.Main;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class EditorImpl extends UserDataHolderBase implements Editor {
  private static volatile boolean ourClicked;

  private final Document myDocument;
  private final @Nullable Consumer<String> myInlayPrinter;
  private final EditorSettings mySettings = new EditorSettings();
  private final JPanel myComponent = new JPanel();
  private final JScrollPane myScrollPane = new JScrollPane();
  private final List<FoldRegion> myFoldRegions = new ArrayList<>();
  private boolean myViewer;
  private EditorHighlighter myHighlighter;
  private int myCaretOffset;

  /** [inlayPrinter] prints the line of an inlay; null for an editor that is not a console's. */
  public EditorImpl(@NotNull Document document, @Nullable Consumer<String> inlayPrinter) {
    myDocument = document;
    myInlayPrinter = inlayPrinter;
  }

  /** Lets the next run's console click again (the launcher runs several commands in one process in tests). */
  public static void resetClick() {
    ourClicked = false;
  }

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  @Override
  public @NotNull CaretModel getCaretModel() {
    return new CaretModel() {
      @Override
      public int getOffset() {
        return myCaretOffset;
      }

      @Override
      public void moveToOffset(int offset) {
        myCaretOffset = offset;
      }
    };
  }

  @Override
  public @Nullable Project getProject() {
    // Always null here, unlike the IDE's editor, which gives the project it was made for.
    return null;
  }

  @Override
  public @NotNull JComponent getContentComponent() {
    return myComponent;
  }

  public @NotNull JScrollPane getScrollPane() {
    return myScrollPane;
  }

  public @NotNull EditorSettings getSettings() {
    return mySettings;
  }

  public boolean isViewer() {
    return myViewer;
  }

  public void setViewer(boolean viewer) {
    myViewer = viewer;
  }

  /**
   * Always false here, and setCaretEnabled does nothing, unlike the IDE's editor, which keeps the
   * flag the setter gives.
   */
  public boolean isCaretEnabled() {
    return false;
  }

  public void setCaretEnabled(boolean enabled) {
  }

  public @Nullable Border getBorder() {
    return myComponent.getBorder();
  }

  public void setBorder(@Nullable Border border) {
    myComponent.setBorder(border);
  }

  /**
   * Null until setHighlighter is called, unlike the IDE's editor, whose highlighter is never null.
   */
  public EditorHighlighter getHighlighter() {
    return myHighlighter;
  }

  public void setHighlighter(EditorHighlighter highlighter) {
    myHighlighter = highlighter;
  }

  /** The text as the editor shows it: each collapsed fold region as its placeholder. */
  public @NotNull String getVisibleText() {
    StringBuilder text = new StringBuilder(myDocument.getText());
    List<FoldRegion> collapsed = new ArrayList<>(myFoldRegions.stream().filter(region -> !region.isExpanded()).toList());
    collapsed.sort(Comparator.comparingInt(FoldRegion::getStartOffset).reversed());
    for (FoldRegion region : collapsed) text.replace(region.getStartOffset(), region.getEndOffset(), region.getPlaceholderText());
    return text.toString();
  }

  public @NotNull FoldingModel getFoldingModel() {
    return new FoldingModel() {
      @Override
      public @Nullable FoldRegion addFoldRegion(int startOffset, int endOffset, @NotNull String placeholderText) {
        for (FoldRegion region : myFoldRegions) {
          boolean crosses = startOffset < region.getEndOffset() && region.getStartOffset() < endOffset;
          boolean nested = startOffset >= region.getStartOffset() && endOffset <= region.getEndOffset() ||
                           region.getStartOffset() >= startOffset && region.getEndOffset() <= endOffset;
          if (crosses && !nested) return null;
        }
        FoldRegion region = new FoldRegion() {
          private boolean myExpanded = true;

          @Override
          public int getStartOffset() {
            return startOffset;
          }

          @Override
          public int getEndOffset() {
            return endOffset;
          }

          @Override
          public @NotNull String getPlaceholderText() {
            return placeholderText;
          }

          @Override
          public boolean isExpanded() {
            return myExpanded;
          }

          @Override
          public void setExpanded(boolean expanded) {
            myExpanded = expanded;
          }
        };
        myFoldRegions.add(region);
        return region;
      }

      @Override
      public void runBatchFoldingOperation(@NotNull Runnable operation) {
        operation.run();
      }
    };
  }

  @Override
  public InlayModel getInlayModel() {
    return new InlayModel() {
      @Override
      public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addInlineElement(int offset, @NotNull T renderer) {
        // With no printer this gives null, where the IDE adds the inlay; with one, nothing is
        // drawn and only the text is printed.
        if (myInlayPrinter == null) return null;
        String text = String.valueOf(renderer);
        myInlayPrinter.accept("[inlay] " + text);
        String click = Main.INSTANCE.getOptions().getNamed().get("click");
        if (click != null && !ourClicked && text.contains(click) && renderer instanceof PresentationRenderer presentationRenderer) {
          ourClicked = true;
          ApplicationManager.getApplication().invokeLater(() -> {
            System.out.println("[click] " + text);
            presentationRenderer.getPresentation().mouseClicked(new MouseEvent(myComponent, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false),
                                                                new Point());
          });
        }
        return () -> renderer;
      }
    };
  }
}
