// Stand-in for the C-family engine: the C-family inspections the annotator reports under (names only here), and the
// base of the general C++ inspections (reporting a problem with intention actions as its fixes).
package com.jetbrains.cidr.lang.inspections;

public final class OCInspections {
  private OCInspections() {
  }

  public static class ImplicitDeclarationOfIvar extends OCInspection {
  }

  public static class KeyValueCodingInspection extends OCInspection {
  }

  public abstract static class GeneralCpp extends OCInspection {
    /** Reports the problem on the element with the actions as its quick fixes. */
    protected void registerProblem(com.intellij.codeInspection.ProblemsHolder holder, Object range, Object descriptorKind, boolean isOnTheFly,
                                   com.intellij.psi.PsiElement element, String message, String group,
                                   com.intellij.codeInspection.ProblemHighlightType level, com.intellij.codeInsight.intention.IntentionAction... fixes) {
      com.intellij.codeInspection.LocalQuickFix[] quickFixes = new com.intellij.codeInspection.LocalQuickFix[fixes.length];
      for (int i = 0; i < fixes.length; i++) {
        com.intellij.codeInsight.intention.IntentionAction action = fixes[i];
        quickFixes[i] = new com.intellij.codeInspection.LocalQuickFix() {
          @Override
          public String getName() {
            return action.getText();
          }

          @Override
          public String getFamilyName() {
            return action.getFamilyName();
          }

          @Override
          public void applyFix(com.intellij.openapi.project.Project project, com.intellij.codeInspection.ProblemDescriptor descriptor) {
            action.invoke(project, null, descriptor.getPsiElement().getContainingFile());
          }
        };
      }
      holder.registerProblem(element, message, level, quickFixes);
    }
  }
}
