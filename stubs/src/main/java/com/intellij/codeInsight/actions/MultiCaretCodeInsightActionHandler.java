// Stand-in for the IDE platform: a code insight handler run once per caret.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class MultiCaretCodeInsightActionHandler {
  public abstract void invoke(Project project, Editor editor, Caret caret, PsiFile file);

  public void postInvoke() {
  }
}
