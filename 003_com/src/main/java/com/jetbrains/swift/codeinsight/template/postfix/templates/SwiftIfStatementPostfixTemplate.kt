/*
 * Serves as the base for the Swift if-style postfix templates. It offers each expression at the
 * caret that passes isTopMostExpressionOfTypeFilter with additionalFilter, a Bool check by
 * default, and replaces the chosen expression with the template text. Subclasses here swap the
 * filter, register their variables before calling super, and override getTemplateString.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isBoolFilter
import com.jetbrains.swift.codeinsight.template.postfix.isTopMostExpressionOfTypeFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression

open class SwiftIfStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider,
                                           name: String = "if",
                                           example: String = "if expr { }",
                                           additionalFilter: (SwiftExpression) -> Boolean = { isBoolFilter(it) }) :
    StringBasedPostfixTemplate(name, example, selectorAllExpressionsWithCurrentOffset { isTopMostExpressionOfTypeFilter(it, additionalFilter) }, provider) {

    // Only delegates; the subclasses here call it after adding their own variables.
    override fun setVariables(template: Template, element: PsiElement) {
        super.setVariables(template, element)
    }

    override fun getTemplateString(element: PsiElement): String? = """
      if ${EXPR_VAR} {
        ${END_VAR}
      }
    """.trimIndent()

    // Returning the expression itself makes the whole selected expression be replaced by the
    // generated statement.
    override fun getElementToRemove(expr: PsiElement): PsiElement = expr
}
