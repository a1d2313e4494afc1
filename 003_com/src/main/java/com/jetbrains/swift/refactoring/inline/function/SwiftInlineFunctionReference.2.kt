package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.inline.SwiftInlineError

/**
 * A parent call makes this a call usage. Otherwise the element must itself be a reference
 * expression, or NotFunctionCall exits.
 */
val PsiElement.inlinedReference: SwiftInlineFunctionReference get() =
  (parent as? SwiftCallExpression)?.let { SwiftInlineFunctionReference.CallExpression(it) } ?: let {
    SwiftInlineFunctionReference.FunctionReference(
      this as? SwiftReferenceExpression ?: SwiftInlineError.NotFunctionCall.exit()
    )
  }
