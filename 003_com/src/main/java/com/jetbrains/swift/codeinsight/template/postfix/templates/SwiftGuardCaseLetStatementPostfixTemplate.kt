/*
 * Guard form of the if-case-let template: it keeps that template's filter and variable setup, and
 * only the text changes to end in else. Its name, for example guardcaselet, is built from the
 * keyword.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

/**
 * Expression.guardcaselet => guard case let x = expr else { }
 */
public open class SwiftGuardCaseLetStatementPostfixTemplate(
  provider: SwiftPostfixTemplateProvider,
  init: VariableInitializerKeyword = VariableInitializerKeyword.LET
) : SwiftIfCaseLetStatementPostfixTemplate(
  provider,
  init,
  "guardcase${init.keyword}",
  "guard case ${init.keyword} match(x) = expr else { }"
) {
  /**
   * The bound name and = are always written, for example guard case let x = value else.
   */
  override fun getTemplateString(element: PsiElement): String =
    """
      guard case ${init.keyword} $NAME_VAR = $EXPR_VAR else {
        $END_VAR
      }
    """.trimIndent()
}
