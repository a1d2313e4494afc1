/*
 * Builds a postfix template that turns a selected expression into an assignment, optionally
 * preceded by a declaration keyword that a subclass passes as initializer. The constructor derives
 * the example text and the expression selector. getTemplateString produces the live template text,
 * and setVariables adds the editable name. getElementToRemove makes the selected expression itself
 * the span that gets replaced.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isNoVoidFilter
import com.jetbrains.swift.codeinsight.template.postfix.isTopMostExpressionOfTypeFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression

/**
 * With initializer "let", the example text is "let x = expr"; with null it is "x = expr". The
 * selector offers only top-most expressions that pass additionalFilter, which defaults to
 * isNoVoidFilter.
 */
abstract class SwiftAssignmentStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider, name: String, protected val initializer: String?,
                                                        additionalFilter: (SwiftExpression) -> Boolean = { isNoVoidFilter(it) })
  : StringBasedPostfixTemplate(name, StringBuilder().apply { if (initializer != null) apply { append("$initializer ") } }
  .apply { append("x = expr") }.toString(),
                               selectorAllExpressionsWithCurrentOffset { it.isTopMostExpressionOfTypeFilter(additionalFilter) },
                               provider) {
  override fun getTemplateString(element: PsiElement): String? {
    return initializer?.let { "$initializer $NAME_VAR = $EXPR_VAR$END_VAR" } ?: "$NAME_VAR = $EXPR_VAR$END_VAR"
  }

  override fun setVariables(template: Template, element: PsiElement) {
    super.setVariables(template, element)
    // The name variable defaults to x, and the caret always stops on it so the user can rename it.
    template.addVariable("NAME", ConstantNode("x"), true)
  }

  override fun getElementToRemove(expr: PsiElement) = expr

}
