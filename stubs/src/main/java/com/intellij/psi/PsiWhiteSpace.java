// Stand-in for the IDE platform: PSI of whitespace.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
  PsiWhiteSpace[] EMPTY_ARRAY = new PsiWhiteSpace[0];
}
