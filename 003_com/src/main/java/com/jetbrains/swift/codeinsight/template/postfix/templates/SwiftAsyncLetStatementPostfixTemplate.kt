/*
 * Postfix template that wraps an expression in an async let binding. It keeps only expressions
 * that might need await, in place of the default filter.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.mightRequireAwaitFilter
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType

internal class SwiftAsyncLetStatementPostfixTemplate(myProvider: SwiftPostfixTemplateProvider) :
  SwiftAssignmentStatementPostfixTemplate(myProvider,
                                    "asynclet",
                                    "async let",
                                    additionalFilter = { it.mightRequireAwaitFilter() }) {
  override fun getTemplateString(element: PsiElement): String? {
    // This filter does not exclude Void, so a Void-typed expression gets an explicit ": ()"
    // annotation. Spliced in right after the name variable, it gives "async let NAME: () = EXPR…".
    val typeAnnotation =
      if ((element as? SwiftExpression)?.type?.equalsInContext(SwiftType.VOID, SwiftContext.of(element)) == true) ": ()"
      else ""
    return super.getTemplateString(element)
      ?.replace(NAME_VAR, "$NAME_VAR$typeAnnotation")
  }
}
