// Stand-in for the host IDE API: the base of in-memory files: a name, a file type, a writable flag, no parent.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives in-memory files a name, an optional file type that falls back to one looked up by name,
 * stamps and flags; there is no parent or children, and the path is the name under a root slash.
 */
public abstract class LightVirtualFileBase extends VirtualFile {
  private static final VirtualFileSystem ourFileSystem = new VirtualFileSystem() {
    @Override
    public @NotNull String getProtocol() {
      return "mock";
    }

    @Override
    public @Nullable VirtualFile findFileByPath(@NotNull String path) {
      return null;
    }
  };

  private final String myName;
  private FileType myFileType;
  private long myModificationStamp;
  private long myTimeStamp = System.currentTimeMillis();
  private boolean myWritable = true;
  private boolean myValid = true;

  protected LightVirtualFileBase(@NotNull String name, @Nullable FileType fileType, long modificationStamp) {
    myName = name;
    myFileType = fileType;
    myModificationStamp = modificationStamp;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull VirtualFileSystem getFileSystem() {
    return ourFileSystem;
  }

  @Override
  public @NotNull String getPath() {
    return "/" + myName;
  }

  @Override
  public @NotNull FileType getFileType() {
    return myFileType != null ? myFileType : FileTypeRegistry.getInstance().getFileTypeByFileName(myName);
  }

  public void setFileType(@Nullable FileType fileType) {
    myFileType = fileType;
  }

  @Override
  public boolean isWritable() {
    return myWritable;
  }

  @Override
  public void setWritable(boolean writable) {
    myWritable = writable;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return myValid;
  }

  public void setValid(boolean valid) {
    myValid = valid;
  }

  @Override
  public @Nullable VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  protected void setModificationStamp(long stamp) {
    myModificationStamp = stamp;
    myTimeStamp = System.currentTimeMillis();
  }

  @Override
  public long getTimeStamp() {
    return myTimeStamp;
  }

  @Override
  public long getLength() {
    try {
      return contentsToByteArray().length;
    }
    catch (java.io.IOException e) {
      return 0;
    }
  }
}
