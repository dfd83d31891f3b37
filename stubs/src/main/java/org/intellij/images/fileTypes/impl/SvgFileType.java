// Stand-in for the host IDE API: the file type of SVG images (shown in place in the response console).
package org.intellij.images.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class SvgFileType implements FileType {
  public static final SvgFileType INSTANCE = new SvgFileType();

  private SvgFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "SVG";
  }

  @Override
  public @NotNull String getDescription() {
    return "SVG";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "svg";
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
