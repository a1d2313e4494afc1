/*
 * Wraps an expression in if case let, or var, with a bound name by reusing the if-let template. It
 * swaps in a filter that accepts only expressions that are neither Void nor Optional, and supplies
 * its own text. Its guard subclass reuses this setup.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isNoVoidAndNoOptionalFilter

/**
 * Expression.ifcaselet => if case let x = expr { }
 */
public open class SwiftIfCaseLetStatementPostfixTemplate(
  provider: SwiftPostfixTemplateProvider,
  init: VariableInitializerKeyword = VariableInitializerKeyword.LET,
  name: String = "ifcase${init.keyword}",
  example: String = "if case ${init.keyword} match(x) = expr { }"
) : SwiftIfLetStatementPostfixTemplate(
  provider,
  init,
  name,
  example,
  { it.isNoVoidAndNoOptionalFilter() }
) {
  // Always false, so the bound name is never left out for this template.
  override fun useVariableShorthand(element: PsiElement): Boolean = false

  // The keyword comes from init, so the var variant emits if case var x = value.
  override fun getTemplateString(element: PsiElement): String =
    """
      if case ${init.keyword} $NAME_VAR = $EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()
}
