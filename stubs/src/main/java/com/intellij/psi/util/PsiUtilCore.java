// Stand-in for the IDE platform: PSI helpers (the deepest element whose range holds an offset).
package com.intellij.psi.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    PsiElement current = file;
    outer:
    while (true) {
      for (PsiElement child : current.getChildren()) {
        TextRange range = child.getTextRange();
        if (range != null && range.getStartOffset() <= offset && offset < range.getEndOffset()) {
          current = child;
          continue outer;
        }
      }
      return current;
    }
  }
}
