// Stand-in for the IDE platform: the ".not" postfix template: replaces the expression by its negation.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public class NotPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  private final PostfixTemplatePsiInfo psiInfo;

  public NotPostfixTemplate(String id, String name, String example, PostfixTemplatePsiInfo info, PostfixTemplateExpressionSelector selector, PostfixTemplateProvider provider) {
    super(id, name, example, selector, provider);
    psiInfo = info;
  }

  public NotPostfixTemplate(PostfixTemplatePsiInfo info, PostfixTemplateExpressionSelector selector) {
    this(null, "not", "!expr", info, selector, null);
  }

  @Override
  protected void expandForChooseExpression(PsiElement expression, Editor editor) {
    PsiElement negated = psiInfo.getNegatedExpression(expression);
    // an info may negate the expression in place (Swift's does), which takes it out of the tree
    if (expression.getParent() != null) expression.replace(negated);
  }
}
