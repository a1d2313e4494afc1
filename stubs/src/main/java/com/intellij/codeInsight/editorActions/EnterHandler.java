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

  /** Indents the line at the offset as the formatting model of the document's text (parsed anew, the file's PSI left as
   *  it was) gives it; the offset after the indent, or -1 when there is no project to ask. */
  public static int adjustLineIndentNoCommit(Language language, com.intellij.openapi.editor.Document document, Editor editor, int offset) {
    com.intellij.openapi.project.Project project = editor.getProject();
    if (project == null) return -1;
    com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(project);
    PsiFile old = documents.getPsiFile(document);
    PsiFile file = com.intellij.psi.PsiFileFactory.getInstance(project).createFileFromText(old != null ? old.getName() : "dummy", language, document.getText());
    if (old != null && file instanceof com.intellij.psi.impl.source.PsiFileImpl) ((com.intellij.psi.impl.source.PsiFileImpl)file).setOriginalFile(old.getOriginalFile());
    documents.associate(document, file);
    try {
      return com.intellij.psi.codeStyle.CodeStyleManager.getInstance(project).adjustLineIndent(file, offset);
    }
    finally {
      if (old != null) documents.associate(document, old);
    }
  }
}
