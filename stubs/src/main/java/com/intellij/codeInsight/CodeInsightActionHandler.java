// Stand-in for the IDE platform: the work of a code insight action on a file in an editor.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CodeInsightActionHandler extends com.intellij.codeInsight.intention.FileModifier {
  void invoke(Project project, Editor editor, PsiFile file);
}
