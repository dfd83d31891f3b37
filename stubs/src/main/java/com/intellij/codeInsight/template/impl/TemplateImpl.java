// Stand-in for the host IDE API: a live template made in code or read from a template set: a key, a group, its text
// and its variables.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public class TemplateImpl extends Template {
  private final String myKey;
  private final String myGroup;
  private String myString = "";
  /** Whether the text is built from segments, so that a variable added in code also takes its place in the text. */
  private boolean myBuiltFromSegments;
  private final ArrayList<Variable> myVariables = new ArrayList<>();

  public TemplateImpl(@NotNull String key, @NotNull String group) {
    myKey = key;
    myGroup = group;
  }

  public @NotNull String getKey() {
    return myKey;
  }

  public @NotNull String getGroupName() {
    return myGroup;
  }

  @Override
  public @NotNull String getString() {
    return myString;
  }

  public void setString(@NotNull String string) {
    myString = string;
  }

  @Override
  public void addTextSegment(@NotNull String text) {
    myString += text;
    myBuiltFromSegments = true;
  }

  @Override
  public void addVariable(@NotNull String name, @NotNull Expression expression, @Nullable Expression defaultValue, boolean isAlwaysStopAt) {
    myVariables.add(new Variable(name, null, null, isAlwaysStopAt, expression));
    if (myBuiltFromSegments) myString += "$" + name + "$";
  }

  public void addVariable(@NotNull String name, @Nullable String expression, @Nullable String defaultValue, boolean isAlwaysStopAt) {
    myVariables.add(new Variable(name, expression, defaultValue, isAlwaysStopAt));
  }

  @Override
  public @NotNull ArrayList<Variable> getVariables() {
    return myVariables;
  }

  public @NotNull TemplateImpl copy() {
    TemplateImpl copy = new TemplateImpl(myKey, myGroup);
    copy.myString = myString;
    for (Variable variable : myVariables) copy.myVariables.add(variable.copy());
    return copy;
  }
}
