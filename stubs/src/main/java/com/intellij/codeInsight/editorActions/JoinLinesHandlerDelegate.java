// Stand-in for the IDE platform: joins lines after the line break was removed; -1 when not handled.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

public interface JoinLinesHandlerDelegate {
  int CANNOT_JOIN = -1;

  int tryJoinLines(Document document, PsiFile file, int start, int end);
}
