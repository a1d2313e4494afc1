// Stand-in for the IDE platform: editor helpers (the data context of an editor).
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;

public final class EditorUtil {
  private EditorUtil() {
  }

  /** A data context answering the editor, its project and its file. */
  public static DataContext getEditorDataContext(Editor editor) {
    return dataId -> {
      if (CommonDataKeys.EDITOR.getName().equals(dataId)) return editor;
      if (CommonDataKeys.PROJECT.getName().equals(dataId)) return editor.getProject();
      if (CommonDataKeys.PSI_FILE.getName().equals(dataId)) {
        return editor.getProject() == null ? null : PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
      }
      return null;
    };
  }
}
