/*
 * Guard form of the if-let template for unwrapping a value, named from the keyword, for example
 * guardlet. Only the emitted text changes.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

/**
 * Expr.guardlet => guard let x = expr else { }
 */
public open class SwiftGuardLetStatementPostfixTemplate(
  provider: SwiftPostfixTemplateProvider,
  init: VariableInitializerKeyword = VariableInitializerKeyword.LET
) : SwiftIfLetStatementPostfixTemplate(
  provider,
  init,
  "guard${init.keyword}",
  "guard ${init.keyword} x = expr else { }"
) {
  /**
   * When useVariableShorthand returns true for this element, NAME and = are dropped, giving guard
   * let value else. Otherwise the text reads guard let x = value else.
   */
  override fun getTemplateString(element: PsiElement): String =
    """
      guard ${init.keyword} ${if (useVariableShorthand(element))
      "" else "$NAME_VAR = "}$EXPR_VAR else {
        $END_VAR
      }
    """.trimIndent()
}
