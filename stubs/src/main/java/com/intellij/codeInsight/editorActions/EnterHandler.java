// Stand-in for the IDE platform: the Enter action's helpers.
package com.intellij.codeInsight.editorActions;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public final class EnterHandler {
  private EnterHandler() {
  }

  public static Language getLanguage(DataContext dataContext) {
    Object file = dataContext == null ? null : dataContext.getData(CommonDataKeys.PSI_FILE.getName());
    return file instanceof PsiFile ? ((PsiFile)file).getLanguage() : null;
  }

  /** Indents the line at the offset; the offset after the indent, or -1 when nothing is done (no formatter here). */
  public static int adjustLineIndentNoCommit(Language language, com.intellij.openapi.editor.Document document, Editor editor, int offset) {
    return -1;
  }
}
