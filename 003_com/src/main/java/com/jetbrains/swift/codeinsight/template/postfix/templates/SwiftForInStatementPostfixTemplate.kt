/*
 * Turns a Swift expression that might be a Sequence into a for-in loop, with the loop variable
 * pre-filled. The selector offers only top-most expressions at the caret that pass
 * additionalFilter, so subclasses pass their own type test.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isTopMostExpressionOfTypeFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression

/**
 * Expression.forin => for x in expr { }
 */
public open class SwiftForInStatementPostfixTemplate(
  provider: SwiftPostfixTemplateProvider,
  name: String = "forin",
  example: String = "for x in expr { }",
  additionalFilter: (SwiftExpression) -> Boolean = { it.mightConformTo(SwiftCommonClassNames.swiftSequenceType) }
) : StringBasedPostfixTemplate(
  name,
  example,
  selectorAllExpressionsWithCurrentOffset { isTopMostExpressionOfTypeFilter(it, additionalFilter) },
  provider
) {
  override fun setVariables(template: Template, element: PsiElement) {
    super.setVariables(template, element)
    // If suggestNames gives "items" first, NAME starts as "item"; a non-Swift element or a null
    // result leaves NAME empty.
    val variableName = (element as? SwiftExpression)?.let(::singularNumberNameSuggestion) ?: ""
    // Passing true makes the editor always stop at NAME so the user can rename the loop variable.
    template.addVariable("NAME", ConstantNode(variableName), true)
  }

  override fun getTemplateString(element: PsiElement): String =
  """
      for $NAME_VAR in $EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()

  // The selected expression is the element replaced by the template text, which puts it back
  // through EXPR_VAR.
  override fun getElementToRemove(expr: PsiElement): PsiElement = expr
}
