// Stand-in for the IDE platform: moves between the parameters of an inserted call (Tab / Shift+Tab).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface TemplateParameterTraversalPolicy {
  boolean isValidForFile(Editor editor, PsiFile file);

  void invoke(Editor editor, PsiFile file, boolean next);
}
