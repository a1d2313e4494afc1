// Stand-in for the IDE platform: an editor action handler that edits the document.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public abstract class EditorWriteActionHandler extends EditorActionHandler {
  protected EditorWriteActionHandler() {
  }

  protected EditorWriteActionHandler(boolean runForEachCaret) {
    super(runForEachCaret);
  }

  public void executeWriteAction(Editor editor, Caret caret, DataContext dataContext) {
  }

  @Override
  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
    executeWriteAction(editor, caret, dataContext);
  }
}
