// Stand-in for the host IDE API: a file or directory of some virtual file system (local disk, memory).
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Base of the LocalFileSystem and TempFileSystem files; an operation a subclass does not override
 * throws IOException.
 */
public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract @NotNull String getName();

  public abstract @NotNull VirtualFileSystem getFileSystem();

  /** The path in its file system, with '/' separators. */
  public abstract @NotNull String getPath();

  public abstract boolean isWritable();

  public void setWritable(boolean writable) throws IOException {
    throw new IOException("Not supported: " + getPath());
  }

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  /** Not annotated: callers in Kotlin use it both as nullable (a root has none) and as non-null. */
  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  public abstract @NotNull InputStream getInputStream() throws IOException;

  public abstract @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  public final @NotNull OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    try (OutputStream out = getOutputStream(this)) {
      out.write(content);
    }
  }

  public abstract long getTimeStamp();

  public abstract long getLength();

  /**
   * Here this is the time stamp; in the IDE it is a separate counter raised by every change, so
   * two writes within one millisecond get the same stamp here.
   */
  public long getModificationStamp() {
    return getTimeStamp();
  }

  public @NotNull String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  public @Nullable String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot >= 0 ? name.substring(dot + 1) : null;
  }

  public @NotNull String getUrl() {
    return VirtualFileManager.constructUrl(getFileSystem().getProtocol(), getPath());
  }

  public @NotNull String getPresentableUrl() {
    return getPath();
  }

  public @NotNull String getPresentableName() {
    return getName();
  }

  public @Nullable VirtualFile findChild(@NotNull String name) {
    VirtualFile[] children = getChildren();
    if (children == null) return null;
    for (VirtualFile child : children) if (child.getName().equals(name)) return child;
    return null;
  }

  /** Follows a '/'-separated path (with "." and "..") from this directory. */
  public @Nullable VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public @NotNull FileType getFileType() {
    return FileTypeRegistry.getInstance().getFileTypeByFileName(getName());
  }

  /**
   * Always UTF-8 here; the IDE uses the file's detected or configured encoding.
   */
  public @NotNull Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  public boolean exists() {
    return isValid();
  }

  public @NotNull Path toNioPath() {
    throw new UnsupportedOperationException("Not a local file: " + getPath());
  }

  /**
   * Does nothing here, since local files read the disk directly; the IDE reloads its cached state
   * of the file from disk.
   */
  public void refresh(boolean asynchronous, boolean recursive) {
  }

  public @NotNull VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Not supported: " + getPath());
  }

  public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Not supported: " + getPath());
  }

  public void delete(Object requestor) throws IOException {
    throw new IOException("Not supported: " + getPath());
  }

  /** Moves this file into another directory; the instance then stands for the new place. */
  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
    throw new IOException("Not supported: " + getPath());
  }

  /** Renames this file in its directory; the instance then stands for the new name. */
  public void rename(Object requestor, @NotNull String newName) throws IOException {
    throw new IOException("Not supported: " + getPath());
  }

  @Override
  public String toString() {
    return "VirtualFile: " + getPresentableUrl();
  }
}
