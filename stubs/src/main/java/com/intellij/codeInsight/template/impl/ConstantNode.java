// Stand-in for the host IDE API: a template variable's value given as text, with the texts a lookup would offer.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class ConstantNode extends Expression {
  private final String myValue;

  public ConstantNode(@NotNull String value) {
    myValue = value;
  }

  /** The stand-in takes the value without showing a lookup. */
  public @NotNull ConstantNode withLookupStrings(@NotNull Collection<String> lookupStrings) {
    return this;
  }

  @Override
  public @NotNull String getText() {
    return myValue;
  }
}
