// Stand-in for the host IDE API: a "got it" tooltip, shown at most its show count of times per id in a run; showing
// prints `[tooltip] HEADER: TEXT`.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.Balloon;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Counts shows per id only for this run, unlike the IDE, which keeps the count in its settings;
 * show prints a line instead of opening a balloon at the component.
 */
public class GotItTooltip {
  private static final Map<String, Integer> ourShown = new ConcurrentHashMap<>();

  private final String myId;
  private final String myText;
  private String myHeader = "";
  private int myShowCount = Integer.MAX_VALUE;
  private Function1<? super Balloon, Unit> myOnBalloonCreated;

  public GotItTooltip(@NotNull String id, @NotNull String text, @Nullable Disposable parentDisposable) {
    myId = id;
    myText = text;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @NotNull GotItTooltip withHeader(@NotNull String header) {
    myHeader = header;
    return this;
  }

  public @NotNull GotItTooltip withShowCount(int count) {
    myShowCount = count;
    return this;
  }

  public @NotNull GotItTooltip withMaxWidth(int width) {
    return this;
  }

  public @NotNull GotItTooltip withPosition(@NotNull Balloon.Position position) {
    return this;
  }

  public void setOnBalloonCreated(@NotNull Function1<? super Balloon, Unit> onCreated) {
    myOnBalloonCreated = onCreated;
  }

  public void show(@NotNull JComponent component, @NotNull BiFunction<Component, Balloon, Point> pointProvider) {
    if (ourShown.merge(myId, 1, Integer::sum) > myShowCount) return;
    Balloon balloon = new Balloon() {
      @Override
      public void revalidate() { }

      @Override
      public void hide(boolean ok) { }

      @Override
      public void dispose() { }
    };
    if (myOnBalloonCreated != null) myOnBalloonCreated.invoke(balloon);
    System.out.println("[tooltip] " + myHeader + ": " + myText);
  }
}
