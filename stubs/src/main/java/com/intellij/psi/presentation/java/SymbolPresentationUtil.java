// Stand-in for the IDE platform: the short text that names a symbol in lists and messages.
package com.intellij.psi.presentation.java;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;

public final class SymbolPresentationUtil {
  private SymbolPresentationUtil() {
  }

  /** The element's name (a file's name for a file), else its text. */
  public static String getSymbolPresentableText(PsiElement element) {
    if (element instanceof PsiFileSystemItem) return ((PsiFileSystemItem)element).getName();
    if (element instanceof PsiNamedElement) {
      String name = ((PsiNamedElement)element).getName();
      if (name != null) return name;
    }
    return element.getText();
  }
}
