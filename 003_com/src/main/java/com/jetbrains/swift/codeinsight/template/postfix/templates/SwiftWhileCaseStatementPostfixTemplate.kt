/*
 * Turns an expression into a while-case loop that matches it against a MATCH pattern slot, with
 * the caret in the body; selection and variables come from the inherited if-case template.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.MATCH_VAR

class SwiftWhileCaseStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider)
    : SwiftIfCaseStatementPostfixTemplate(provider, "whilecase", "while case match = expr { }") {

    override fun getTemplateString(element: PsiElement): String =
            """
      while case $MATCH_VAR = $EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()
}
