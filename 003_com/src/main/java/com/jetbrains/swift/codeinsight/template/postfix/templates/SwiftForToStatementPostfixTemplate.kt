/*
 * Builds a for loop over a half-open range that ends at the selected expression, offered only for
 * expressions that might be Comparable.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.LOWERBOUND_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.types.resolvesTo
import com.jetbrains.swift.psi.types.SwiftContext

/**
 * Expression.forto => for i in 0..<expr { }
 */
public class SwiftForToStatementPostfixTemplate(
  provider: SwiftPostfixTemplateProvider
) : SwiftForInStatementPostfixTemplate(
  provider,
  "forto",
  "for i in 0..<expr { }",
  {
    it.mightConformTo(SwiftCommonClassNames.swiftComparable)
  }
) {
  // Replaces the parent's variable setup rather than adding to it. NAME is always i, and
  // LOWERBOUND is 0 only when the type resolves to Int, otherwise empty for the user to fill in.
  // For example, n.forto with n: Int gives for i in 0..<n.
  override fun setVariables(template: Template, element: PsiElement) {
    val lowerBound = if ((element as? SwiftExpression)?.run {
        type.resolvesTo(SwiftCommonClassNames.swiftInt, SwiftContext.of(this))
      } == true) "0" else ""
    template.addVariable("NAME", ConstantNode("i"), true)
    template.addVariable("LOWERBOUND", ConstantNode(lowerBound), true)
  }

  // Only the range part differs from the for-in text; the loop body is laid out the same.
  override fun getTemplateString(element: PsiElement): String =
  """
      for $NAME_VAR in $LOWERBOUND_VAR..<$EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()
}
