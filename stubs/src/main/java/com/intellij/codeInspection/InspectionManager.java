// Stand-in for the IDE platform: creates problem descriptors for a project.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class InspectionManager {
  private final Project project;

  public InspectionManager(Project project) {
    this.project = project;
  }

  /**
   * Builds a new manager on every call in this stub, unlike the platform, which returns one shared
   * instance per project.
   */
  public static InspectionManager getInstance(Project project) {
    return new InspectionManager(project);
  }

  public Project getProject() { return project; }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String description, LocalQuickFix fix, ProblemHighlightType type, boolean onTheFly) {
    return new ProblemDescriptorBase(element, element, description, fix == null ? null : new LocalQuickFix[]{fix}, type, false, null, onTheFly);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String description, boolean onTheFly, LocalQuickFix[] fixes, ProblemHighlightType type) {
    return new ProblemDescriptorBase(element, element, description, fixes, type, false, null, onTheFly);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String description, ProblemHighlightType type, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(element, element, description, fixes, type, false, null, onTheFly);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, TextRange rangeInElement, String description, ProblemHighlightType type, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(element, element, description, fixes, type, false, rangeInElement, onTheFly);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement start, PsiElement end, String description, ProblemHighlightType type, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(start, end, description, fixes, type, false, null, onTheFly);
  }
}
