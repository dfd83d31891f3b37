// Stand-in for the host IDE API: the in-memory "temp" file system: directories and text files made with
// createChildDirectory/createChildData under its root "/", kept for the life of the process.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lookups walk from the root by name and skip empty parts, so a path is found alike with or
 * without a leading '/'. Files can only be created: delete, move and rename keep the base
 * IOException, unlike the IDE's temp file system, which supports them.
 */
public class TempFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "temp";
  private static final TempFileSystem ourInstance = new TempFileSystem();
  private final TempFile myRoot = new TempFile("", null, true);

  public static @NotNull TempFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    return myRoot.findFileByRelativePath(path);
  }

  private final class TempFile extends LightVirtualFile {
    private final TempFile myParent;
    private final boolean myDirectory;
    private final Map<String, TempFile> myChildren = new ConcurrentHashMap<>();

    TempFile(@NotNull String name, @Nullable TempFile parent, boolean directory) {
      super(name);
      myParent = parent;
      myDirectory = directory;
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
      return TempFileSystem.this;
    }

    @Override
    public @NotNull String getPath() {
      return myParent == null ? "/" : (myParent.myParent == null ? "" : myParent.getPath()) + "/" + getName();
    }

    @Override
    public boolean isDirectory() {
      return myDirectory;
    }

    @Override
    public @Nullable VirtualFile getParent() {
      return myParent;
    }

    @Override
    public VirtualFile[] getChildren() {
      return myChildren.values().toArray(VirtualFile.EMPTY_ARRAY);
    }

    @Override
    public @NotNull VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
      return createChild(name, false);
    }

    @Override
    public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
      return createChild(name, true);
    }

    private TempFile createChild(String name, boolean directory) throws IOException {
      if (!myDirectory || myChildren.containsKey(name)) throw new IOException("Cannot create " + name + " in " + getPath());
      TempFile child = new TempFile(name, this, directory);
      myChildren.put(name, child);
      return child;
    }
  }
}
