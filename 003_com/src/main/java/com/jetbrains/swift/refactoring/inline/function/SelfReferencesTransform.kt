/*
 * Used during function inlining to make the inlined body's implicit references to members of the
 * function's containing class explicit. collectRelativeOffsets runs against the original function
 * first and records where those members are referenced. doTransform later rewrites each recorded
 * reference at the inlined site. It adds a `self.` qualifier and, inside an awaited call, wraps
 * access to actor members in `await`. isTransformAllowed always returns true, so the only limits
 * on what gets rewritten come from doTransform's own checks.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.codestyle.collectSelfReferences

internal class SelfReferencesTransform : SwiftInlineFunctionTransform() {
    override fun collectRelativeOffsets(
        originalSubject: SwiftInlineFunctionSubject,
        referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>
    ) {
        // A function with no containing class, or a class without a resolved symbol, has no member
        // references to record.
        val containingClass = originalSubject.containingClass ?: return
        val containingClassSymbol = containingClass.swiftSymbol ?: return
        val swiftContext = SwiftContext.of(originalSubject.controlFlowOwner)
        // Only the function's control-flow owner is searched, so self references elsewhere in the
        // file are never recorded.
        collectSelfReferences(containingClassSymbol, arrayOf(originalSubject.controlFlowOwner), swiftContext, true)
            .forEach {
                addOriginalRelativeOffset(it, originalSubject, referencesSymbolsByTextRanges)
            }
    }

    override fun isTransformAllowed(
        reference: SwiftReferenceElement<*>,
        collectedRefData: SwiftInlineFunctionCollectedReferenceData,
        refData: SwiftInlineFunctionReferenceData,
        renamings: SwiftInlineFunctionRenamings
    ): Boolean {
        // Qualifying with self needs no per-call-site condition, so every reference is accepted
        // here.
        return true
    }

    override fun doTransform(
        reference: SwiftReferenceElement<*>,
        collectedRefData: SwiftInlineFunctionCollectedReferenceData,
        refData: SwiftInlineFunctionReferenceData,
        renamings: SwiftInlineFunctionRenamings
    ) {
        // Only reference expressions are rewritten; other reference elements stay as they are.
        if (reference !is SwiftReferenceExpression) return
        // A recorded reference whose symbol was not resolved aborts the whole inline with
        // CannotResolveSymbol rather than leaving it unqualified.
        val symbol = collectedRefData.symbol ?: SwiftInlineError.CannotResolveSymbol.exit()

        // The qualifier is added before await, so the await wraps the already qualified expression
        // or call.
        addQualifier(reference, symbol)
        addAwait(reference, symbol, refData)
    }

    private fun addQualifier(reference: SwiftReferenceExpression, symbol: SwiftSymbol) {
        // References to initializers are never given a self qualifier.
        if (symbol is SwiftInitializerSymbol) return
        // A bare `self` is already the receiver; qualifying it would produce `self.self`.
        if (reference is SwiftInstanceSelfExpression) return
        SwiftPsiUtil.addSelfQualifier(reference)
    }

    private fun addAwait(reference: SwiftReferenceExpression, symbol: SwiftSymbol, refData: SwiftInlineFunctionReferenceData) {
        // Await is only added when the call being inlined was itself under await.
        if (!refData.hasSurroundingAwait) return
        val memberSymbol = symbol as? SwiftMemberSymbol ?: return
        // Only members of actor types, or of their extensions, are wrapped.
        if (!SwiftTypeUtil.isActorOrActorExtension(memberSymbol.containingTypeSymbol)) return
        val settableSymbol = memberSymbol as? SwiftSettableSymbol
        // Settable members that are not mutable are skipped, while members that are not settable
        // at all, such as methods, still get await.
        if (settableSymbol != null && !settableSymbol.isMutable) return

        val psiFactory = SwiftPsiElementFactory.getInstance(reference)
        // For a method call the whole call, e.g. `self.load()`, is wrapped, not just the callee
        // reference.
        val referenceExpression = (reference.parent as? SwiftCallExpression) ?: reference
        referenceExpression.replaceWithExpression(psiFactory.createAwaitExpression(referenceExpression, referenceExpression.context))
    }
}
