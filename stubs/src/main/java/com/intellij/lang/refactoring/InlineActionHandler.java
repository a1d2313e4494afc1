// Stand-in for the IDE platform: the Inline refactoring of one kind of element.
package com.intellij.lang.refactoring;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class InlineActionHandler {
  public boolean isEnabledForLanguage(Language l) {
    return true;
  }

  public abstract boolean canInlineElement(PsiElement element);

  public abstract void inlineElement(Project project, Editor editor, PsiElement element);
}
