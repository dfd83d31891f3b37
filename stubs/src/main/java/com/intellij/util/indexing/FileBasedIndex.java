// Stand-in for the host IDE API: file-based indexes, computed on demand over the files of the
// project folder that each index accepts.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import host.Descriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class FileBasedIndex {
  private static final FileBasedIndex INSTANCE = new FileBasedIndex();

  public static @NotNull FileBasedIndex getInstance() {
    return INSTANCE;
  }

  public <K> boolean processAllKeys(@NotNull ID<K, ?> indexId, @NotNull Processor<? super K> processor,
                                    @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    // The IdFilter is ignored here, unlike the IDE, which limits the lookup to the files it
    // passes.
    for (Map<K, ?> entries : index(indexId, scope).values()) {
      for (K key : entries.keySet()) {
        if (!processor.process(key)) return false;
      }
    }
    return true;
  }

  public <K> boolean getFilesWithKey(@NotNull ID<K, ?> indexId, @NotNull Set<? extends K> keys,
                                     @NotNull Processor<? super VirtualFile> processor, @NotNull GlobalSearchScope scope) {
    for (Map.Entry<VirtualFile, Map<K, ?>> entry : index(indexId, scope).entrySet()) {
      if (entry.getValue().keySet().containsAll(keys) && !processor.process(entry.getKey())) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private static <K> Map<VirtualFile, Map<K, ?>> index(ID<K, ?> indexId, GlobalSearchScope scope) {
    FileBasedIndexExtension<K, Object> extension = null;
    for (Object candidate : Descriptor.INSTANCE.extensions("com.intellij.fileBasedIndex")) {
      if (((FileBasedIndexExtension<?, ?>)candidate).getName() == indexId) extension = (FileBasedIndexExtension<K, Object>)candidate;
    }
    Map<VirtualFile, Map<K, ?>> result = new LinkedHashMap<>();
    if (extension == null) return result;
    Project project = scope.getProject();
    List<Path> paths;
    try (Stream<Path> walk = Files.walk(Path.of(project.getBasePath()))) {
      paths = walk.filter(Files::isRegularFile).sorted().toList();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    for (Path path : paths) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
      if (file == null || !extension.acceptInput(file) || !scope.contains(file)) continue;
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile == null) continue;
      FileContent content = new FileContent() {
        @Override public @NotNull VirtualFile getFile() { return file; }
        @Override public @NotNull CharSequence getContentAsText() { return psiFile.getText(); }
        @Override public @NotNull PsiFile getPsiFile() { return psiFile; }
        @Override public @NotNull Project getProject() { return project; }
      };
      result.put(file, extension.getIndexer().map(content));
    }
    return result;
  }
}
