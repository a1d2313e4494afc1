// Stand-in for the IDE platform: an intention that does nothing (a placeholder entry with a name).
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public final class EmptyIntentionAction extends AbstractIntentionAction implements LowPriorityAction {
  private final String name;

  public EmptyIntentionAction(String name) {
    this.name = name;
  }

  @Override public String getText() { return name; }
  @Override public boolean isAvailable(Project project, Editor editor, PsiFile file) { return true; }
  @Override public void invoke(Project project, Editor editor, PsiFile file) { }
  @Override public boolean startInWriteAction() { return false; }
}
