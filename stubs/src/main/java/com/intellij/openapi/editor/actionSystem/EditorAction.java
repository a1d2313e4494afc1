// Stand-in for the IDE platform: an action of the editor, run by its handler in the editor of the event's data.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

public abstract class EditorAction extends AnAction {
  private final EditorActionHandler myHandler;

  protected EditorAction(EditorActionHandler handler) {
    myHandler = handler;
  }

  /** Enabled where there is an editor. */
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    myHandler.execute(editor, editor.getCaretModel().getCurrentCaret(), e.getDataContext());
  }
}
