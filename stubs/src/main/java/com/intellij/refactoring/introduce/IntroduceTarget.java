// Stand-in for the IDE platform: what an introduce refactoring extracts (an expression or the like).
package com.intellij.refactoring.introduce;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface IntroduceTarget {
  TextRange getTextRange();

  PsiElement getPlace();

  String render();

  boolean isValid();
}
