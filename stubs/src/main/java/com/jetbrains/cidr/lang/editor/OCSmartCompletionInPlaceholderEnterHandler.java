// Stand-in for the C-family engine: the Enter action's handler over an editor placeholder (`<#...#>`, Xcode's
// placeholders the editor selects as a whole): a language's subclass fills the selected placeholder of its files;
// elsewhere the Enter action's original handler runs, in a write action as the platform's write-action handlers do.
package com.jetbrains.cidr.lang.editor;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.psi.PsiFile;

public abstract class OCSmartCompletionInPlaceholderEnterHandler extends EditorActionHandler {
  private final EditorActionHandler myOriginalHandler;

  protected OCSmartCompletionInPlaceholderEnterHandler(EditorActionHandler originalHandler) {
    myOriginalHandler = originalHandler;
  }

  protected abstract boolean isFileSupported(PsiFile file);

  @Override
  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
    ApplicationManager.getApplication().runWriteAction(() -> executeWriteAction(editor, caret, dataContext));
  }

  public void executeWriteAction(Editor editor, Caret caret, DataContext dataContext) {
    myOriginalHandler.execute(editor, caret, dataContext);
  }

  /** Whether the editor's selection is a whole placeholder `<#...#>` of the file's document. */
  public static boolean onTemplate(Editor editor, PsiFile file) {
    SelectionModel selection = editor.getSelectionModel();
    if (!selection.hasSelection() || file == null) return false;
    String text = editor.getDocument().getText().substring(selection.getSelectionStart(), selection.getSelectionEnd());
    return text.length() >= 4 && text.startsWith("<#") && text.endsWith("#>") && text.indexOf("#>") == text.length() - 2;
  }
}
