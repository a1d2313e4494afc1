// Stand-in for the IDE platform: takes part in Backspace (before and after a character is deleted).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public abstract class BackspaceHandlerDelegate {
  public abstract void beforeCharDeleted(char c, PsiFile file, Editor editor);

  public abstract boolean charDeleted(char c, PsiFile file, Editor editor);
}
