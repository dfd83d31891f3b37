// Stand-in for the host IDE API: the file type of raster images (shown in place in the response console).
package org.intellij.images.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class ImageFileType implements FileType {
  public static final ImageFileType INSTANCE = new ImageFileType();

  private ImageFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "Image";
  }

  @Override
  public @NotNull String getDescription() {
    return "Image";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "png";
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
