// Stand-in for the host IDE API: the image an image editor shows.
package org.intellij.images.editor;

import org.jetbrains.annotations.Nullable;

import java.awt.Rectangle;

public interface ImageDocument {
  /** The image's size, or null when the file holds no image the editor can read. */
  @Nullable Rectangle getBounds();
}
