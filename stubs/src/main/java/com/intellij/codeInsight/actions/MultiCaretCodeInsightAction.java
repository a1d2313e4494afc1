// Stand-in for the IDE platform: an action that runs its handler at each caret of the editor, in a write action.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class MultiCaretCodeInsightAction extends AnAction {
  protected abstract MultiCaretCodeInsightActionHandler getHandler();

  protected boolean isValidFor(Project project, Editor editor, Caret caret, PsiFile file) {
    return true;
  }

  /** Enabled where the editor's file is one the action is valid for. */
  @Override
  public void update(AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    e.getPresentation().setEnabled(project != null && editor != null && file != null && isValidFor(project, editor, editor.getCaretModel().getCurrentCaret(), file));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (project == null || editor == null || file == null) return;
    MultiCaretCodeInsightActionHandler handler = getHandler();
    com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(() -> {
      for (Caret caret : editor.getCaretModel().getAllCarets()) handler.invoke(project, editor, caret, file);
    });
    handler.postInvoke();
  }
}
