/*
 * Substitutes the literal expression passed at the call site for each parameter reference, looking
 * it up by name in literalExpressionsByName.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression

internal class InlineLiteralArgumentsTransform : ArgumentsTransform() {
    override fun doTransform(reference: SwiftReferenceElement<*>, collectedRefData: SwiftInlineFunctionCollectedReferenceData, refData: SwiftInlineFunctionReferenceData, renamings: SwiftInlineFunctionRenamings) {
        if (reference !is SwiftReferenceExpression) return
        // Unlike the inout transform, qualified references are not filtered out, and a name with
        // no literal entry is left as is.
        val expr = refData.literalExpressionsByName[reference.name] ?: return
        reference.replaceWithExpression(expr)
    }
}
