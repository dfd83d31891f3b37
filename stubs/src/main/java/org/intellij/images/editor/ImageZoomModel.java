// Stand-in for the host IDE API: the zoom of an image editor; the stand-in never zooms.
package org.intellij.images.editor;

public interface ImageZoomModel {
  default double getZoomFactor() {
    return 1.0;
  }
}
