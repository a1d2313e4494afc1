/*
 * Decides whether a Swift statement sits in a closure shaped by a result builder: either the
 * closure's own type is an attributed parameter function type, or some type expected for the
 * closure from its context is.
 */
@file:JvmName("SwiftResultBuilderUtils")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.types.SwiftAttributedParameterFunctionType

fun SwiftStatement.isTransformedByResultBuilder(): Boolean {
    return findContainingClosure()?.type is SwiftAttributedParameterFunctionType
}

fun SwiftStatement.isInPotentialResultBuilderPosition(): Boolean {
    val closure = findContainingClosure() ?: return false
    return SwiftExpectedTypeProvider.getExpectedTypes(closure, false)
        .any { it.type is SwiftAttributedParameterFunctionType }
}

/**
 * Only the nearest strict enclosing control flow owner counts, so a statement inside a nested
 * owner that is not a closure yields null.
 */
private fun SwiftStatement.findContainingClosure(): SwiftClosureExpression? =
    PsiTreeUtil.getParentOfType(this, SwiftControlFlowOwner::class.java, true) as? SwiftClosureExpression
