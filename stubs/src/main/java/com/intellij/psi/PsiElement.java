// Stand-in for the IDE platform: an element of a parsed source tree.
package com.intellij.psi;

public interface PsiElement {
  default com.intellij.lang.Language getLanguage() { return com.intellij.lang.Language.ANY; }
  default String getText() { return null; }
  default boolean textContains(char c) { String t = getText(); return t != null && t.indexOf(c) >= 0; }
  default PsiElement getParent() { return null; }
  default PsiElement[] getChildren() { return new PsiElement[0]; }
  /** The element's range in its file; a tree that knows offsets overrides this. */
  default com.intellij.openapi.util.TextRange getTextRange() { return null; }
  default PsiElement getContext() { return getParent(); }
  default PsiFile getContainingFile() { return null; }
  default boolean isValid() { return true; }
  default com.intellij.openapi.project.Project getProject() { PsiFile f = getContainingFile(); return f == null || f == this ? null : f.getProject(); }
}
