// Stand-in for the IDE platform: joins lines (Ctrl+Shift+J) on the raw text; -1 when not handled.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

public interface JoinRawLinesHandlerDelegate extends JoinLinesHandlerDelegate {
  int tryJoinRawLines(Document document, PsiFile file, int start, int end);
}
