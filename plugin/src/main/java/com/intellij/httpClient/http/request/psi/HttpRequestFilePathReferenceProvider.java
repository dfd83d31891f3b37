/*
 * Adds a file reference to an element whose text is a plain path, so that the path can resolve to
 * a PSI file.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One reference over a whole file path, resolved relative to the directory of the request file.
 * Paths with `{{variables}}` get none.
 */
public class HttpRequestFilePathReferenceProvider {
  public void createReferences(@NotNull PsiElement element, @NotNull List<PsiReference> references, boolean soft) {
    String path = element.getText().trim();
    // Whitespace-only text gives no reference. Any `{{` anywhere also stops it: for example,
    // `{{dir}}/a.json` gets nothing.
    if (path.isEmpty() || path.contains("{{")) return;
    // The range covers the whole element text, including whitespace that trim removed from the
    // path. The soft flag decides whether an unresolved reference counts as an error.
    references.add(new PsiReferenceBase<>(element, new TextRange(0, element.getTextLength()), soft) {
      @Override
      public @Nullable PsiElement resolve() {
        // getOriginalFile maps a copied file back to the one on disk. The virtual file is null for
        // a file that exists only in memory, and then resolution stops here.
        VirtualFile file = element.getContainingFile().getOriginalFile().getVirtualFile();
        VirtualFile directory = file != null ? file.getParent() : null;
        // For path `data/a.json` in `/proj/req.http`, this looks up `/proj/data/a.json`. A missing
        // directory or file yields null.
        VirtualFile target = directory != null ? directory.findFileByRelativePath(path) : null;
        return target != null ? element.getManager().findFile(target) : null;
      }
    });
  }
}
