// Stand-in for the host IDE API: makes the formatting model of a language's files (`lang.formatter` extensions).
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public interface FormattingModelBuilder {
  @NotNull FormattingModel createModel(@NotNull FormattingContext formattingContext);
}
