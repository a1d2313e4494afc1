// Stand-in for the IDE platform: where a template expression is computed (editor, offsets, other variables).
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface ExpressionContext {
  Project getProject();

  Editor getEditor();

  int getStartOffset();

  int getTemplateStartOffset();

  int getTemplateEndOffset();

  default int getTailOffset() {
    return getTemplateEndOffset();
  }

  default TextResult getVariableValue(String variableName) {
    return null;
  }

  default <T> T getProperty(com.intellij.openapi.util.Key<T> key) {
    return null;
  }
}
