// Stand-in for the host IDE API: annotations saying in which UI context a localized string is shown.
package com.intellij.openapi.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class NlsContexts {
  private NlsContexts() { }

  /** The text of a list item (popup, combo box). */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface ListItem {
  }

  /** The text of a popup or balloon. */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface PopupContent {
  }

  /** The text of a label. */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
  public @interface Label {
  }
}
