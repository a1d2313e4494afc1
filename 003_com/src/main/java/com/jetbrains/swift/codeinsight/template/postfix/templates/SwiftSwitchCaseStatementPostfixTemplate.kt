/*
 * Turns an expression into a switch with one case pattern slot and the caret inside that case.
 * Selection and variables come from the inherited if-case template, and this class only changes
 * the generated text.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.MATCH_VAR

class SwiftSwitchCaseStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider)
    : SwiftIfCaseStatementPostfixTemplate(provider, "switchcase", "switch expr { case match: }") {

    override fun getTemplateString(element: PsiElement): String =
            """
      switch $EXPR_VAR {
      case $MATCH_VAR: 
        $END_VAR
      }
    """.trimIndent()
}
