/*
 * Wraps a selected non-void Swift expression in an `if case <pattern> = expr { }` statement. It
 * reuses the if-statement template to choose and replace the expression, adding only a pattern
 * variable and its own template text.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.MATCH_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isNoVoidFilter

open class SwiftIfCaseStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider,
                                               name: String = "ifcase",
                                               example: String = "if case match = expr { }") :
    SwiftIfStatementPostfixTemplate(provider, name, example, { isNoVoidFilter(it) }) {

    override fun setVariables(template: Template, element: PsiElement) {
        // The pattern starts empty and always stops, so the caret halts there for the user to type
        // it. Adding it before super puts it ahead of any inherited variables.
        template.addVariable("MATCH", ConstantNode(""), true)

        super.setVariables(template, element)
    }

    override fun getTemplateString(element: PsiElement): String = """
      if case ${MATCH_VAR} = ${EXPR_VAR} {
        ${END_VAR}
      }
    """.trimIndent()
}
