/*
 * Wraps one use of a function being inlined, either a call or a bare reference used as a value,
 * and resolves it once when created. findQualifier then chooses which receiver, if any, the
 * inlined body is written against. modifyDeclaration is true only for calls.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.symbols.SwiftSymbol
import com.intellij.psi.PsiElement
import com.jetbrains.swift.refactoring.inline.SwiftInlineError

sealed class SwiftInlineFunctionReference(open val expression: SwiftExpression,
                                          reference: SwiftReferenceElement<*>,
                                          val modifyDeclaration: Boolean) {
  /**
   * This is resolved eagerly in the constructor, so later PSI edits do not change it.
   */
  val resolveResult: SwiftResolveResult<out SwiftSymbol> = reference.advancedResolve()
  val project: Project
    get() = expression.project

  class CallExpression(override val expression: SwiftCallExpression) : SwiftInlineFunctionReference(expression, expression, true)
  class FunctionReference(override val expression: SwiftReferenceExpression) : SwiftInlineFunctionReference(expression, expression, false)

  /**
   * Closures never get a qualifier. For functions, a static qualifier from the control-flow owner
   * wins, and otherwise the instance qualifier at the use site is used.
   */
  fun findQualifier(subject: SwiftInlineFunctionSubject, fallbackName: String): SwiftInlineFunctionCallQualifier {
    return when (subject) {
      is SwiftInlineFunctionSubject.Closure -> SwiftInlineFunctionCallQualifier.Unqualified
      is SwiftInlineFunctionSubject.Function -> subject.controlFlowOwner.findStaticQualifier() ?: findInstanceQualifier(fallbackName)
    }
  }

  /**
   * A call whose invoked expression is not a reference expression has no explicit qualifier, so it
   * falls back to Unqualified.
   */
  private fun findInstanceQualifier(fallbackName: String): SwiftInlineFunctionCallQualifier {
    return when (this) {
      is CallExpression -> (this.expression.invokedExpression as? SwiftReferenceExpression)?.let { findExplicitQualifier(it, fallbackName) }
                           ?: SwiftInlineFunctionCallQualifier.Unqualified
      is FunctionReference -> findExplicitQualifier(expression, fallbackName)
    }
  }
}

/**
 * For `f(1)` the element's parent is the call, which gives CallExpression. For `let g = f` the
 * result is FunctionReference. Any other element exits through NotFunctionCall.
 */
val PsiElement.inlinedReference: SwiftInlineFunctionReference get() =
  (parent as? SwiftCallExpression)?.let { SwiftInlineFunctionReference.CallExpression(it) } ?: let {
    SwiftInlineFunctionReference.FunctionReference(
      this as? SwiftReferenceExpression ?: SwiftInlineError.NotFunctionCall.exit()
    )
  }
