// Stand-in for the host IDE API: a list popup step over given values, shown by their toString().
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final @Nullable String myTitle;
  private final List<T> myValues;
  private @Nullable Runnable myFinalRunnable;

  public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values) {
    myTitle = title;
    myValues = new ArrayList<>(values);
  }

  @Override
  public @Nullable String getTitle() {
    return myTitle;
  }

  @Override
  public @NotNull List<T> getValues() {
    return myValues;
  }

  @Override
  public @NotNull String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  @Override
  public boolean isSpeedSearchEnabled() {
    return false;
  }

  @Override
  public @Nullable Runnable getFinalRunnable() {
    return myFinalRunnable;
  }

  /** Ends the popup; runnable runs once it has closed. */
  protected @Nullable PopupStep<?> doFinalStep(@Nullable Runnable runnable) {
    myFinalRunnable = runnable;
    return FINAL_CHOICE;
  }
}
