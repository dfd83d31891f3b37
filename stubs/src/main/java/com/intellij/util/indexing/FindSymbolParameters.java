// Stand-in for the host IDE API: where a go-to-symbol search looks.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

/**
 * Holds only the project and scope; the platform's class also carries the search pattern and an
 * IdFilter, which this stub cannot give.
 */
public final class FindSymbolParameters {
  private final Project myProject;
  private final GlobalSearchScope myScope;

  public FindSymbolParameters(@NotNull Project project, @NotNull GlobalSearchScope scope) {
    myProject = project;
    myScope = scope;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull GlobalSearchScope getSearchScope() {
    return myScope;
  }
}
