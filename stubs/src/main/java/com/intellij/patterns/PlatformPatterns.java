// Stand-in for the IDE platform: where patterns of PSI elements start.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class PlatformPatterns extends StandardPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(PsiElement.class);
  }

  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }

  public static PsiElementPattern.Capture<PsiElement> psiElement(IElementType type) {
    return psiElement().withElementType(type);
  }

  public static VirtualFilePattern virtualFile() {
    return new VirtualFilePattern();
  }

  /**
   * Gives a plain element pattern here; the platform returns its file-pattern type.
   */
  public static PsiElementPattern.Capture<com.intellij.psi.PsiFile> psiFile() {
    return psiElement(com.intellij.psi.PsiFile.class);
  }
}
