// Stand-in for the host IDE API: one gutter mark: the element and range it marks, its icon, tooltip and
// click handler. The launcher's `markers` command prints the start of the range and the tooltip; the icon,
// its alignment and the accessible name are not kept, as nothing here paints the gutter.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Function;
import java.util.function.Supplier;

public class LineMarkerInfo<T extends PsiElement> {
  public final int startOffset;
  private final T myElement;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;

  public LineMarkerInfo(@NotNull T element,
                        @NotNull TextRange range,
                        @NotNull Icon icon,
                        @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navHandler,
                        @NotNull GutterIconRenderer.Alignment alignment,
                        @NotNull Supplier<String> accessibleNameProvider) {
    myElement = element;
    startOffset = range.getStartOffset();
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
  }

  public @Nullable String getLineMarkerTooltip() {
    return myTooltipProvider == null ? null : myTooltipProvider.apply(myElement);
  }

  public @Nullable GutterIconNavigationHandler<T> getNavigationHandler() {
    return myNavigationHandler;
  }
}
