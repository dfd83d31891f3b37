// Stand-in for the host IDE API: collects the problems an inspection's visitor registers on one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final PsiFile myFile;
  private final List<ProblemDescriptor> myResults = new ArrayList<>();

  public ProblemsHolder(@NotNull PsiFile file) {
    myFile = file;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull Project getProject() {
    return myFile.getProject();
  }

  /**
   * One shared manager serves every project here, unlike the IDE, which gives each project its own
   * manager.
   */
  public @NotNull InspectionManager getManager() {
    return InspectionManager.INSTANCE;
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String description, @NotNull ProblemHighlightType highlightType,
                              LocalQuickFix @NotNull ... fixes) {
    registerProblem(new ProblemDescriptor(element, null, description, highlightType, fixes));
  }

  public void registerProblem(@NotNull ProblemDescriptor problemDescriptor) {
    myResults.add(problemDescriptor);
  }

  public @NotNull List<ProblemDescriptor> getResults() {
    return myResults;
  }
}
