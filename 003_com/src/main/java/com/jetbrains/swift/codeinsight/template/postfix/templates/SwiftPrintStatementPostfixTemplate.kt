/*
 * Turns a selected Swift expression into a print call with the platform's string-based postfix
 * template. Its selector hands each element to isTopMostExpressionOfTypeFilter with a predicate
 * that requires isNoVoidFilter, so Void-typed expressions are never offered.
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

class SwiftPrintStatementPostfixTemplate internal constructor(provider: SwiftPostfixTemplateProvider)
  : StringBasedPostfixTemplate("print", "print(expr)", getExpressions(), provider) {
  /**
   * The result is `print(` and EXPR_VAR, then `)`, with END_VAR placed after the closing
   * parenthesis.
   */
  override fun getTemplateString(element: PsiElement) = "print($EXPR_VAR)$END_VAR"

  /**
   * Removing the expression itself lets the generated print call stand where it was.
   */
  override fun getElementToRemove(expr: PsiElement): PsiElement = expr
}

private fun getExpressions() = selectorAllExpressionsWithCurrentOffset { isTopMostExpressionOfTypeFilter(
  it) { expression: SwiftExpression -> isNoVoidFilter(expression) } }
