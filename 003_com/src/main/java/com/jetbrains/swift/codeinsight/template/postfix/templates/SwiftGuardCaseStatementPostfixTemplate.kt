/*
 * Guard form of the if-case template: it keeps that template's filter and variables, and only the
 * emitted text changes.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.MATCH_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

/**
 * Expr.guardcase => guard case match = expr else { }
 */
public class SwiftGuardCaseStatementPostfixTemplate(
  provider: SwiftPostfixTemplateProvider
) : SwiftIfCaseStatementPostfixTemplate(provider, "guardcase", "guard case match = expr else { }") {
  /**
   * MATCH_VAR is the pattern slot the user fills in, and END_VAR sits inside the else block.
   */
  override fun getTemplateString(element: PsiElement): String =
  """
      guard case $MATCH_VAR = $EXPR_VAR else {
        $END_VAR
      }
    """.trimIndent()
}
