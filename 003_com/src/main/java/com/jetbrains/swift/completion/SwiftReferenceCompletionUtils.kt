/*
 * Builds completion lookup elements for Swift references. It chooses escaping by whether the
 * reference is qualified and assigns a priority. Super calls that match the name of the enclosing
 * member get a dedicated priority; every other element gets its priority from the symbol. A
 * separate helper checks whether an enclosing expression holds a weak reference to self.
 */
@file:JvmName("SwiftReferenceCompletionUtils")

package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.completion.SwiftCompletionPriority.Companion.withPriority
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

fun buildLookupElement(symbolResult: SwiftSymbolResult<out SwiftSymbol>,
                       isCall: Boolean,
                       calledReference: SwiftReferenceElement<*>): LookupElement {
    // Qualified references take the qualifiedRef escaping and all others take nonQualifiedRef.
    val escapeKind = if (calledReference.isQualified) {
        EscapeKind.qualifiedRef
    } else EscapeKind.nonQualifiedRef

    val lookupElement = SwiftCompletionUtil.createSwiftLookupElement(
            symbolResult, calledReference, isCall, escapeKind, calledReference.project)

    // A matching super-call priority takes precedence over the symbol-based priority.
    matchingSuperPriority(symbolResult.symbol, calledReference)?.let {
        return withPriority(lookupElement, it)
    }

    return withPriority(lookupElement, symbolResult.symbol)
}

/**
 * True for a reference expression or reference type element with a qualifier, or for an implicit
 * member expression that is not inside a key path.
 */
private val SwiftReferenceElement<*>.isQualified: Boolean
    get() {
        val isKeyPath = SwiftPsiUtil.getContainingKeyPathExpression(this) !== null
        return (this is SwiftReferenceExpression && qualifier !== null ||
                this is SwiftImplicitMemberExpression && !isKeyPath ||
                this is SwiftReferenceTypeElement && qualifier !== null)
    }

/**
 * Non-null only for `super.name` where the completed member symbol has the same name as the
 * enclosing member declaration. It returns the qualified priority when the enclosing symbol
 * directly inherits from that symbol, and the sibling priority otherwise.
 */
private fun matchingSuperPriority(symbol: SwiftSymbol,
                                  calledReference: SwiftReferenceElement<*>): SwiftCompletionPriority? {
    val surroundingDeclaration = SwiftPsiUtil.getSurroundingTypeMemberDeclaration(calledReference)
            as? SwiftNamedMemberDeclaration<*>
    if (symbol is SwiftMemberSymbol && surroundingDeclaration?.name == symbol.name &&
            (calledReference as? SwiftReferenceExpression)?.qualifier is SwiftSuperExpression) {
        // Returns null when the enclosing declaration has no member symbol.
        val surroundingSymbol = surroundingDeclaration.swiftSymbol as? SwiftMemberSymbol ?: return null
        val inheritanceService = SwiftInheritanceService.getInstance(SwiftContext.of(calledReference))
        return if (inheritanceService.checkDirectInheriting(surroundingSymbol, symbol))
            SwiftCompletionPriority.SUPER_CALL_PRIORITY_QUALIFIED
        else
            SwiftCompletionPriority.SUPER_CALL_PRIORITY_QUALIFIED_SIBLING
    }
    return null
}

/**
 * Looks at the nearest enclosing SwiftExpression, excluding this element itself, and asks whether
 * it is a weak reference whose expression is `self`; returns false when there is no such ancestor.
 */
fun PsiElement.closureHasWeakReferenceToSelf(): Boolean {
    return PsiTreeUtil.getParentOfType(this, SwiftExpression::class.java, true)
            ?.let { SwiftResolveUtil.isWeakReference(it) { ref -> ref.expression is SwiftInstanceSelfExpression } }
            ?: false
}
