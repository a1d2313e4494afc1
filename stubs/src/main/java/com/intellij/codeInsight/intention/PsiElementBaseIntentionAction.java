// Stand-in for the IDE platform: an intention that works on the element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class PsiElementBaseIntentionAction implements IntentionAction {
  private String text = "";

  @Override
  public String getText() {
    return text;
  }

  protected void setText(String text) {
    this.text = text;
  }

  public abstract void invoke(Project project, Editor editor, PsiElement element);

  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  @Override
  public final boolean isAvailable(Project project, Editor editor, PsiFile file) {
    // Skips checkFile, which the platform calls here, so overriding it has no effect.
    if (editor == null || file == null) return false;
    PsiElement element = getElement(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public final void invoke(Project project, Editor editor, PsiFile file) {
    PsiElement element = getElement(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  protected PsiElement getElement(Editor editor, PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element;
  }

  /**
   * Only null-checks; the platform also requires a writable file.
   */
  public boolean checkFile(PsiFile file) {
    return file != null;
  }
}
