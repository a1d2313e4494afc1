/*
 * Turns a selected expression into a while loop that uses it as the condition, with the caret
 * inside the body; element selection is inherited from the if-statement template.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR

class SwiftWhileStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider)
    : SwiftIfStatementPostfixTemplate(provider, "while", "while expr { }") {

    override fun getTemplateString(element: PsiElement): String =
            """
      while $EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()
}
