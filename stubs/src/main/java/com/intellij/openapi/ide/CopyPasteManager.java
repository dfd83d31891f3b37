// Stand-in for the host IDE API: the clipboard. What is copied is printed as `[clipboard] TEXT`.
package com.intellij.openapi.ide;

import org.jetbrains.annotations.NotNull;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();

  public static @NotNull CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(@NotNull Transferable content) {
    try {
      System.out.println("[clipboard] " + content.getTransferData(DataFlavor.stringFlavor));
    }
    catch (UnsupportedFlavorException | IOException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
