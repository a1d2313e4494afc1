/*
 * Wraps a selected non-void Swift expression in a string literal that interpolates it, so x
 * becomes "\(x)". The selector from getExpressions offers each Swift expression at the caret that
 * passes isNoVoidFilter. getTemplateString then builds text with prefix and suffix slots around
 * the interpolation, and setVariables registers those slots as editable variables after the base
 * class adds its own.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.PREFIX_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SUFFIX_VAR
import com.jetbrains.swift.codeinsight.template.postfix.isNoVoidFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression

class SwiftStringInterpolationExpressionPostfixTemplate(provider: SwiftPostfixTemplateProvider, name: String = "interpolate") :
        StringBasedPostfixTemplate(name, "\"\\(expr)\"", getExpressions(), provider) {

    override fun setVariables(template: Template, element: PsiElement) {
        super.setVariables(template, element)
        // Both slots start empty and are editable (last argument true), so the user can type text
        // before and after the interpolation.
        template.addVariable("PREFIX", ConstantNode(""), true)
        template.addVariable("SUFFIX", ConstantNode(""), true)
    }

    /**
     * For x the literal is a quote, the prefix slot, \(x), the suffix slot and a closing quote,
     * with the end caret placed after the literal.
     */
    override fun getTemplateString(element: PsiElement): String = "\"${PREFIX_VAR}\\(${EXPR_VAR})${SUFFIX_VAR}\"$END_VAR"

    /**
     * The selected expression itself is removed and replaced by the expanded text.
     */
    override fun getElementToRemove(expr: PsiElement) = expr
}

private fun getExpressions(): PostfixTemplateExpressionSelector =
        selectorAllExpressionsWithCurrentOffset { e -> e is SwiftExpression && isNoVoidFilter(e) }
