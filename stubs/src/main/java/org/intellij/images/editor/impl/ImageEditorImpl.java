// Stand-in for the host IDE API: the image editor. It reads the image of its file with javax.imageio, draws
// nothing, and prints its size when made (`[image] WIDTHxHEIGHT`).
package org.intellij.images.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.intellij.images.editor.ImageDocument;
import org.intellij.images.editor.ImageZoomModel;
import org.jetbrains.annotations.NotNull;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Decodes the file's bytes once, when made, and keeps only the image's size; an I/O failure or a
 * format ImageIO cannot read leaves that size null for getDocument.
 */
public class ImageEditorImpl implements Disposable {
  private final JPanel myComponent = new JPanel();
  private final Rectangle myBounds;

  public ImageEditorImpl(@NotNull Project project, @NotNull VirtualFile file, boolean isEmbedded, boolean isOpaque) {
    BufferedImage image;
    try {
      image = ImageIO.read(new ByteArrayInputStream(file.contentsToByteArray()));
    }
    catch (IOException e) {
      image = null;
    }
    myBounds = image == null ? null : new Rectangle(image.getWidth(), image.getHeight());
    System.out.println(myBounds == null ? "[image] not readable: " + file.getName() : "[image] " + myBounds.width + "x" + myBounds.height);
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  public @NotNull ImageZoomModel getZoomModel() {
    return new ImageZoomModel() { };
  }

  public @NotNull ImageDocument getDocument() {
    return () -> myBounds;
  }

  @Override
  public void dispose() {
  }
}
