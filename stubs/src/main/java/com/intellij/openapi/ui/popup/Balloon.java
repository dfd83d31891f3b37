// Stand-in for the host IDE API: a balloon popup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

public interface Balloon extends Disposable {
  enum Position { below, above, atLeft, atRight }

  void revalidate();

  void hide(boolean ok);
}
