/*
 * Wraps a chosen Swift expression in parentheses through the platform's string-based postfix
 * template, named "par" unless another name is given. Its selector accepts any Swift expression
 * passing isNoVoidFilter. Unlike the print and return templates, it does not go through
 * isTopMostExpressionOfTypeFilter.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isNoVoidFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression

class SwiftParenthesisExpressionPostfixTemplate
constructor(provider: SwiftPostfixTemplateProvider,
            name: String = "par") : StringBasedPostfixTemplate(name,
                                                               "(expr)",
                                                               getExpressions(),
                                                               provider) {
  // EXPR_VAR sits inside the parentheses, and END_VAR follows the closing one.
  override fun getTemplateString(element: PsiElement) = "($EXPR_VAR)$END_VAR"

  // The selected expression itself is removed, so the template text takes its place.
  override fun getElementToRemove(expr: PsiElement): PsiElement = expr
}

/**
 * This function is file-private, so it does not clash with the same-named getExpressions in
 * sibling files.
 */
private fun getExpressions() = selectorAllExpressionsWithCurrentOffset { element ->
  element is SwiftExpression && isNoVoidFilter(element)
}
