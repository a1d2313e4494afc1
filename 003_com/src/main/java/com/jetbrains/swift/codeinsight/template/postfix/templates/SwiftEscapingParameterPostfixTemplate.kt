/*
 * Postfix template that puts @escaping in front of a Swift type element, turning a typed "() ->
 * Void" into "@escaping () -> Void".
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftTypeElement

internal class SwiftEscapingParameterPostfixTemplate(provider: SwiftPostfixTemplateProvider) :
  StringBasedPostfixTemplate("escaping", "@escaping () -> Void", getTypeElements(), provider) {
  override fun getTemplateString(element: PsiElement) = "@escaping $EXPR_VAR$END_VAR"

  override fun getElementToRemove(expr: PsiElement) = expr
}

/**
 * The selector goes through the expression helper, but its condition admits only SwiftTypeElement
 * instances at the caret, so the template is offered only on type elements.
 */
private fun getTypeElements(): PostfixTemplateExpressionSelector {
  return selectorAllExpressionsWithCurrentOffset { it is SwiftTypeElement }
}
