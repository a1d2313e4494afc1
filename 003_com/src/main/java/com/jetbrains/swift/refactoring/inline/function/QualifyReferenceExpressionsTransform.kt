/*
 * Rewrites references in the inlined body that resolve to initializers into type reference
 * expressions, built from the text of their function type in the call site's context.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.psi.SwiftRecursiveVisitor

internal class QualifyReferenceExpressionsTransform : SwiftInlineFunctionTransform() {

    override fun collectRelativeOffsets(originalSubject: SwiftInlineFunctionSubject, referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>) {
        // Only references resolved to initializers are collected
        originalSubject.controlFlowOwner.accept(object : SwiftRecursiveVisitor() {
            override fun visitReferenceExpression(o: SwiftReferenceExpression) {
                // Keys are ranges relative to the subject's start. A reference at 120–124 in a
                // subject whose textOffset is 100 is looked up as 20–24.
                val relativeOffset = o.textRange.shiftLeft(originalSubject.textOffset)
                val refData = referencesSymbolsByTextRanges[relativeOffset]
                if (refData?.symbol is SwiftInitializerSymbol) {
                    addOriginalRelativeOffset(o, originalSubject, referencesSymbolsByTextRanges)
                }
                // The super call lets references nested inside this one, such as call arguments,
                // be visited too.
                super.visitReferenceExpression(o)
            }
        })
    }

    /**
     * Unlike the argument transforms, this one applies regardless of declaration modification or
     * statement context.
     */
    override fun isTransformAllowed(reference: SwiftReferenceElement<*>, collectedRefData: SwiftInlineFunctionCollectedReferenceData, refData: SwiftInlineFunctionReferenceData, renamings: SwiftInlineFunctionRenamings): Boolean = true

    override fun doTransform(reference: SwiftReferenceElement<*>, collectedRefData: SwiftInlineFunctionCollectedReferenceData, refData: SwiftInlineFunctionReferenceData, renamings: SwiftInlineFunctionRenamings) {
        if (reference !is SwiftReferenceExpression) return
        // If the collected type is not a function type, the reference stays unchanged.
        val ftype = collectedRefData.swiftType.asFunctionType() ?: return
        // refData.context makes the new expression belong to the call site.
        val newRef = SwiftPsiElementFactory.getInstance(reference).createTypeReferenceExpression(ftype.image, refData.context)
        reference.replaceWithExpression(newRef)
    }
}
