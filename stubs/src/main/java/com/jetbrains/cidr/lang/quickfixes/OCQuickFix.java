// Stand-in for the C-family engine: a quick fix of a C-family problem: an intention whose text and availability come
// from the fix, run on the file's project; the fix may first ask the user (invokeWithQuestion).
package com.jetbrains.cidr.lang.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class OCQuickFix implements IntentionAction {
  protected abstract String getTextInternal();

  @Override
  public final String getText() {
    return getTextInternal();
  }

  public boolean isAvailable() {
    return true;
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return isAvailable();
  }

  protected abstract void invoke(PsiFile file, Project project);

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    invoke(file, project);
  }

  /** Runs the fix after the questions it asks. */
  public void invokeWithQuestion(Project project) {
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}
