/*
 * Reads a closure's parameters from its parameter clause, falling back to the inlined parameter
 * clause, or returns null when the closure has no signature.
 */
@file:JvmName("SwiftInlineFunctionSubjectKt")

package com.jetbrains.swift.refactoring.inline.function

import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftParameter

internal val SwiftClosureExpression.parameterList: List<SwiftParameter>?
  get() {
    return closureSignature?.closureParameterClause?.parameterList ?: closureSignature?.inlinedClosureParameterClause?.inlinedParameterList
  }
