// Stand-in for the IDE platform: collects the problems an inspection visitor registers in one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final InspectionManager manager;
  private final PsiFile file;
  private final boolean onTheFly;
  private final List<ProblemDescriptor> problems = new ArrayList<>();

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    this.manager = manager;
    this.file = file;
    this.onTheFly = onTheFly;
  }

  /**
   * This stub stores each descriptor as it is given, unlike the platform, which first checks that
   * the problem's element lies in the holder's file.
   */
  public void registerProblem(PsiElement element, String description, LocalQuickFix... fixes) {
    registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType type, LocalQuickFix... fixes) {
    registerProblem(manager.createProblemDescriptor(element, description, type, onTheFly, fixes));
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType type, TextRange rangeInElement, LocalQuickFix... fixes) {
    registerProblem(manager.createProblemDescriptor(element, rangeInElement, description, type, onTheFly, fixes));
  }

  public void registerProblem(PsiElement element, TextRange rangeInElement, String description, LocalQuickFix... fixes) {
    registerProblem(manager.createProblemDescriptor(element, rangeInElement, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly, fixes));
  }

  public void registerProblem(ProblemDescriptor problemDescriptor) {
    problems.add(problemDescriptor);
  }

  public List<ProblemDescriptor> getResults() { return problems; }
  public int getResultCount() { return problems.size(); }
  public boolean hasResults() { return !problems.isEmpty(); }
  public InspectionManager getManager() { return manager; }
  public PsiFile getFile() { return file; }
  public Project getProject() { return manager.getProject(); }
  public boolean isOnTheFly() { return onTheFly; }
}
