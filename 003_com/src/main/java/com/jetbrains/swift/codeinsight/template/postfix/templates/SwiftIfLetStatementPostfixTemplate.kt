/*
 * Builds `if let`-style unwrapping statements around an optional expression, using the keyword
 * taken from init. useVariableShorthand decides whether to emit the short `if let x { }` form.
 * Both setVariables and getTemplateString call it, so the NAME variable is registered exactly when
 * the template text contains NAME_VAR.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isOptionalFilter
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.symbols.SwiftVariableSymbol

/**
 * The name and example are built from init.keyword, so a subclass that passes another keyword gets
 * a matching name and example unless it also overrides them.
 */
open class SwiftIfLetStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider,
                                              protected val init: VariableInitializerKeyword = VariableInitializerKeyword.LET,
                                              name: String = "if" + init.keyword,
                                              example: String = "if ${init.keyword} x = expr { }",
                                              additionalFilter: (SwiftExpression) -> Boolean = { isOptionalFilter(it) }) :
        SwiftIfStatementPostfixTemplate(provider, name, example, additionalFilter) {

    // True only on compiler 5.7 or later, for a reference expression with a single child that
    // resolves to a variable symbol that is neither throwing nor async. For example, a plain `foo`
    // qualifies, but a call or a reference made of several children does not.
    open fun useVariableShorthand(element: PsiElement): Boolean =
            SwiftCompilerSettings.isCompilerVersion(5, 7)
                    && element is SwiftReferenceExpression
                    && (element as SwiftReferenceElement<*>).resolveToSymbol().let {
                // only for plain variables without throws et al.
                it is SwiftVariableSymbol && !it.isThrows && !it.isAsync
            } && element.firstChild == element.lastChild

    override fun setVariables(template: Template, element: PsiElement) {
        // Falls back to an empty name when the element is not a reference expression.
        val defaultName = (element as? SwiftReferenceExpression)?.name

        if (!useVariableShorthand(element)) {
            template.addVariable("NAME", ConstantNode(defaultName ?: ""), true)
        }

        super.setVariables(template, element)

    }

    override fun getTemplateString(element: PsiElement): String? {
        val nameVarSnippet = if (useVariableShorthand(element)) {
            ""
        } else {
            "${NAME_VAR} = "
        }

        return """
      if ${init.keyword} $nameVarSnippet${EXPR_VAR} {
        ${END_VAR}
      }
    """.trimIndent()
    }
}
