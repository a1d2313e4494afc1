// Stand-in for the IDE platform: extra targets of Go to Declaration for an element at an offset.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public interface GotoDeclarationHandler {
  PsiElement[] getGotoDeclarationTargets(PsiElement sourceElement, int offset, Editor editor);

  default String getActionText(com.intellij.openapi.actionSystem.DataContext context) {
    return null;
  }
}
