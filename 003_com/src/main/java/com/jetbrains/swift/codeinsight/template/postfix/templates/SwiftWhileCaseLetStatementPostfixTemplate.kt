/*
 * Builds a while-case loop that binds a pattern with the given keyword, reusing the if-case-let
 * template and replacing only its text. The name and description embed init.keyword, and the loop
 * puts the NAME slot as the pattern, the expression after =, and the caret in the body.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR

open class SwiftWhileCaseLetStatementPostfixTemplate(
        provider: SwiftPostfixTemplateProvider,
        init: VariableInitializerKeyword = VariableInitializerKeyword.LET
) : SwiftIfCaseLetStatementPostfixTemplate(
        provider, init, "whilecase${init.keyword}", "while case ${init.keyword} match(x) = expr { }") {

    /**
     * init here resolves to the base class's property, because a plain constructor parameter is
     * not visible inside methods.
     */
    override fun getTemplateString(element: PsiElement): String =
            """
      while case ${init.keyword} $NAME_VAR = $EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()
}
