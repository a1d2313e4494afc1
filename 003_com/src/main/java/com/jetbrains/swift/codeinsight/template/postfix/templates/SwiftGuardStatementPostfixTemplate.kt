/*
 * Guard form of the if template: the selected condition goes after guard with an else block,
 * reusing the parent's filter.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

/**
 * Expression.guard => guard expr else { }
 */
public class SwiftGuardStatementPostfixTemplate(
  provider: SwiftPostfixTemplateProvider
) : SwiftIfStatementPostfixTemplate(provider, "guard", "guard expr else { }") {
  /**
   * END_VAR marks the else block, which the user fills in.
   */
  override fun getTemplateString(element: PsiElement): String =
  """
      guard $EXPR_VAR else {
        $END_VAR
      }
    """.trimIndent()
}
