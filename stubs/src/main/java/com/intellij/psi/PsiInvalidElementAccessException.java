// Stand-in for the IDE platform: thrown on use of an element that is no longer valid.
package com.intellij.psi;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException(PsiElement element) {
    super("Element: " + (element == null ? "null" : element.getClass().getName()) + " is not valid");
  }

  public PsiInvalidElementAccessException(PsiElement element, String message) {
    super(message);
  }
}
