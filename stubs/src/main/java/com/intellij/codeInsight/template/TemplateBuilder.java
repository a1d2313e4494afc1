// Stand-in for the IDE platform: builds a template over existing elements (their ranges become variables).
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;

public interface TemplateBuilder {
  void replaceElement(PsiElement element, String replacementText);

  void replaceElement(PsiElement element, Expression expression);

  void setEndVariableAfter(PsiElement element);

  Template buildInlineTemplate();

  Template buildTemplate();
}
