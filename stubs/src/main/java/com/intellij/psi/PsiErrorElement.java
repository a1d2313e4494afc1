// Stand-in for the IDE platform: PSI of a syntax error.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
