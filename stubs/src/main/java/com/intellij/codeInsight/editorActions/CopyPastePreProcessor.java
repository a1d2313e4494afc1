// Stand-in for the IDE platform: rewrites text on copy and on paste.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CopyPastePreProcessor {
  String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text);

  String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText);
}
