// Stand-in for the IDE platform: language help for postfix templates (wrapping and negating expressions).
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.psi.PsiElement;

public abstract class PostfixTemplatePsiInfo {
  public abstract PsiElement createExpression(PsiElement context, String prefix, String suffix);

  public abstract PsiElement getNegatedExpression(PsiElement element);
}
