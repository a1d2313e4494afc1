// Stand-in for the IDE platform: a local quick fix offered as an intention.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class LocalQuickFixAsIntentionAdapter implements IntentionAction {
  private final LocalQuickFix fix;
  private final ProblemDescriptor problemDescriptor;

  public LocalQuickFixAsIntentionAdapter(LocalQuickFix fix, ProblemDescriptor problemDescriptor) {
    this.fix = fix;
    this.problemDescriptor = problemDescriptor;
  }

  public LocalQuickFix getFix() { return fix; }
  @Override public String getText() { return fix.getName(); }
  @Override public String getFamilyName() { return fix.getFamilyName(); }
  @Override public boolean isAvailable(Project project, Editor editor, PsiFile file) { return problemDescriptor.getPsiElement() != null; }
  @Override public void invoke(Project project, Editor editor, PsiFile file) { fix.applyFix(project, problemDescriptor); }
  @Override public boolean startInWriteAction() { return fix.startInWriteAction(); }
}
