// Stand-in for the host IDE API: the local disk as virtual files (real reads and writes through java.nio).
// One VirtualFile instance per path, so documents and PSI kept on a file are found again; delete, move and
// rename act on the disk at once.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Every lookup reads the disk at once, so refreshAndFindFileByIoFile and
 * refreshAndFindFileByNioFile act just like the plain finds here, while the IDE's find only sees
 * its cached file tree until a refresh.
 */
public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  private final Map<Path, LocalFile> myFiles = new ConcurrentHashMap<>();

  public static @NotNull LocalFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    return path.isEmpty() ? null : findFileByNioFile(Path.of(path));
  }

  public @Nullable VirtualFile findFileByIoFile(@NotNull File file) {
    return findFileByNioFile(file.toPath());
  }

  public @Nullable VirtualFile findFileByNioFile(@NotNull Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    if (!Files.exists(normalized)) return null;
    return myFiles.computeIfAbsent(normalized, LocalFile::new);
  }

  public @Nullable VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
    return findFileByIoFile(file);
  }

  public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path path) {
    return findFileByNioFile(path);
  }

  public boolean exists(@NotNull VirtualFile file) {
    return file.exists();
  }

  private final class LocalFile extends VirtualFile {
    private volatile Path myPath;

    LocalFile(Path path) {
      myPath = path;
    }

    @Override
    public @NotNull String getName() {
      Path name = myPath.getFileName();
      return name == null ? myPath.toString() : name.toString();
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
      return LocalFileSystem.this;
    }

    @Override
    public @NotNull String getPath() {
      return myPath.toString().replace(File.separatorChar, '/');
    }

    /** By the file's own write permission where the file system has one (so even for a user who may write anyway). */
    @Override
    public boolean isWritable() {
      try {
        return Files.getPosixFilePermissions(myPath).contains(java.nio.file.attribute.PosixFilePermission.OWNER_WRITE);
      }
      catch (UnsupportedOperationException | IOException e) {
        return Files.isWritable(myPath);
      }
    }

    @Override
    public void setWritable(boolean writable) {
      myPath.toFile().setWritable(writable);
    }

    @Override
    public boolean isDirectory() {
      return Files.isDirectory(myPath);
    }

    @Override
    public boolean isValid() {
      return Files.exists(myPath);
    }

    @Override
    public VirtualFile getParent() {
      Path parent = myPath.getParent();
      return parent == null ? null : findFileByNioFile(parent);
    }

    @Override
    public VirtualFile[] getChildren() {
      if (!isDirectory()) return EMPTY_ARRAY;
      try (Stream<Path> list = Files.list(myPath)) {
        return list.sorted().map(LocalFileSystem.this::findFileByNioFile).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
      return Files.readAllBytes(myPath);
    }

    @Override
    public @NotNull VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
      return findFileByNioFile(Files.createFile(myPath.resolve(name)));
    }

    @Override
    public @NotNull InputStream getInputStream() throws IOException {
      return Files.newInputStream(myPath);
    }

    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
      // The requestor and both stamps are ignored here, while the IDE stores the given stamps on
      // the file.
      return Files.newOutputStream(myPath);
    }

    @Override
    public long getTimeStamp() {
      try {
        return Files.getLastModifiedTime(myPath).toMillis();
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public long getLength() {
      try {
        return Files.size(myPath);
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public @NotNull Path toNioPath() {
      return myPath;
    }

    @Override
    public void delete(Object requestor) throws IOException {
      // No write action is needed and no file events are sent here, unlike the IDE, which checks
      // for write access before deleting, moving or renaming.
      Files.delete(myPath);
      myFiles.remove(myPath, this);
    }

    @Override
    public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
      relocate(newParent.toNioPath().resolve(getName()));
    }

    @Override
    public void rename(Object requestor, @NotNull String newName) throws IOException {
      relocate(myPath.resolveSibling(newName));
    }

    private synchronized void relocate(Path target) throws IOException {
      Path normalized = target.toAbsolutePath().normalize();
      Files.move(myPath, normalized);
      myFiles.remove(myPath, this);
      myPath = normalized;
      myFiles.put(normalized, this);
    }
  }
}
