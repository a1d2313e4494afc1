// Stand-in for the IDE platform: a code insight handler that adjusts the action's presentation.
package com.intellij.codeInsight.generation.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface PresentableCodeInsightActionHandler extends CodeInsightActionHandler {
  void update(Editor editor, PsiFile file, Presentation presentation);
}
