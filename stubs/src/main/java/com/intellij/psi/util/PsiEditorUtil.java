// Stand-in for the IDE platform: the editor that shows an element. The host opens no editors, so there is none.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public final class PsiEditorUtil {
  private PsiEditorUtil() {
  }

  public static Editor findEditor(PsiElement element) {
    return null;
  }
}
