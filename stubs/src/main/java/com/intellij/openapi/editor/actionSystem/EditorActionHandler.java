// Stand-in for the IDE platform: the handler of an editor action (Enter, Backspace, ...).
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

/**
 * The runForEachCaret flag is ignored: unlike the platform, doExecute runs once, on the given
 * caret only.
 */
public abstract class EditorActionHandler {
  protected EditorActionHandler() {
  }

  protected EditorActionHandler(boolean runForEachCaret) {
  }

  public boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
    return true;
  }

  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
  }

  public final void execute(Editor editor, Caret contextCaret, DataContext dataContext) {
    doExecute(editor, contextCaret, dataContext);
  }

  public void execute(Editor editor, DataContext dataContext) {
    doExecute(editor, editor.getCaretModel().getCurrentCaret(), dataContext);
  }
}
