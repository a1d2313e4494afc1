// Stand-in for the IDE platform: the line indent the formatter computes for the editor's file.
package com.intellij.psi.impl.source.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider;

public class FormatterBasedLineIndentProvider implements LineIndentProvider {
  @Override
  public String getLineIndent(Project project, Editor editor, Language language, int offset) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    return file == null ? null : CodeStyleManager.getInstance(project).getLineIndent(file, offset);
  }

  @Override
  public boolean isSuitableFor(Language language) {
    return true;
  }
}
