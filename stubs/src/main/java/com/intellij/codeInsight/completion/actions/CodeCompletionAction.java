// Stand-in for the IDE platform: the Code Completion action (basic completion at the editor's caret, through a
// completion handler).
package com.intellij.codeInsight.completion.actions;

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class CodeCompletionAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && e.getData(CommonDataKeys.EDITOR) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    invokeCompletion(e, CompletionType.BASIC, 1);
  }

  public void invokeCompletion(AnActionEvent e, CompletionType type, int time) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    Project project = e.getProject();
    if (editor == null || project == null) return;
    // The last argument is always false here; the platform passes whether the triggering input
    // event carried modifier keys.
    createHandler(type, true, false, true).invokeCompletion(project, editor, time, false);
  }

  public CodeCompletionHandlerBase createHandler(CompletionType type, boolean invokedExplicitly, boolean autopopup, boolean synchronous) {
    return new CodeCompletionHandlerBase(type, invokedExplicitly, autopopup, synchronous);
  }
}
