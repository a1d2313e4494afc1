// Stand-in for the IDE platform: a problem found in a range of a file.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface ProblemDescriptor extends CommonProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();

  PsiElement getStartElement();

  PsiElement getEndElement();

  TextRange getTextRangeInElement();

  int getLineNumber();

  ProblemHighlightType getHighlightType();

  boolean isAfterEndOfLine();

  @Override
  LocalQuickFix[] getFixes();
}
