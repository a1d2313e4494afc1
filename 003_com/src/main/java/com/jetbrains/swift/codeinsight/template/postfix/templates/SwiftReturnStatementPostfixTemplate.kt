/*
 * Produces a return statement from a selected Swift expression with the platform's string-based
 * postfix template. Its selector has the same shape as the print template's:
 * isTopMostExpressionOfTypeFilter with a predicate requiring isNoVoidFilter, so Void-typed
 * expressions are not offered.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isNoVoidFilter
import com.jetbrains.swift.codeinsight.template.postfix.isTopMostExpressionOfTypeFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression

class SwiftReturnStatementPostfixTemplate internal constructor(provider: SwiftPostfixTemplateProvider) : StringBasedPostfixTemplate(
  "return", "return expr", getExpressions(), provider) {
  /**
   * A single space separates `return` from EXPR_VAR, and END_VAR follows directly after it.
   */
  override fun getTemplateString(element: PsiElement) = "return $EXPR_VAR$END_VAR"

  /**
   * The expression is removed, and the return text goes in its place.
   */
  override fun getElementToRemove(expr: PsiElement): PsiElement = expr
}

/**
 * Like its namesakes in the sibling files, this function is file-private.
 */
private fun getExpressions() = selectorAllExpressionsWithCurrentOffset { isTopMostExpressionOfTypeFilter(
  it) { expression: SwiftExpression -> isNoVoidFilter(expression) } }
