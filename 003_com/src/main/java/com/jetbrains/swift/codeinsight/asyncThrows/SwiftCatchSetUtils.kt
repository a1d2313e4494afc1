/*
 * Derives catch sets and catch facts from Swift do-catch statements. Catch items are flattened
 * across all catch clauses. Each pattern is reduced to the type it matches, wrapped as a
 * contravariant expectation and gathered into a SwiftCatchSet. Enum-case patterns are resolved to
 * symbols for case-level checks. catchSet adds the default-clause shortcut on top of
 * createExplicitCatchSet.
 */
@file:JvmName("SwiftCatchSetUtils")

package com.jetbrains.swift.codeinsight.asyncThrows

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftAsPattern
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCatchItem
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionPattern
import com.jetbrains.swift.psi.SwiftIsPattern
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo

/**
 * Ignores hasDefaultCatchClause, although an item flagged isDefaultCatch still yields the
 * catch-all set.
 */
internal fun SwiftDoCatchStatement.catchesErrorTypeExplicitly(type: SwiftType): Boolean {
    return createExplicitCatchSet().accepts(type)
}


internal fun SwiftDoCatchStatement.catchesEnumCaseExplicitly(enumSymbol: SwiftSymbolResult<out SwiftTypeSymbol>,
                                                             caseName: String): Boolean {
    // True when any item resolves to an enum case named caseName whose containing type is
    // enumSymbol or inherits from it. Items that do not resolve, and cases with no containing
    // type, count as false.
    return catchItems().any { item ->
        item.resolveMatchedEnumSymbol()?.let {
            it.name == caseName && it.containingTypeSymbol?.let {
                SwiftTypeUtil.checkInheritorOrSelf(it, enumSymbol, SwiftContext.of(this))
            } ?: false
        } ?: false
    }
}

/**
 * Only enum-case patterns and expression patterns that are plain references can yield a case. All
 * other patterns give null.
 */
private fun SwiftCatchItem.resolveMatchedEnumSymbol(): SwiftEnumCaseSymbol? {
    val pattern = this.pattern
    return when(pattern) {
        is SwiftEnumCasePattern -> pattern.referenceElement?.resolveToSymbol() as? SwiftEnumCaseSymbol
        is SwiftExpressionPattern -> (pattern.expression as? SwiftReferenceExpression)?.resolveToSymbol() as? SwiftEnumCaseSymbol
        else -> null
    }
}


/**
 * Calls resolve directly, and unary operator expressions resolve through their operator sign.
 * Anything else gives null.
 */
internal fun SwiftExpression.resolveCallable(): SwiftCallableSymbol? = when (this) {
    is SwiftCall<*> -> this.resolveToSymbol() as? SwiftCallableSymbol
    is SwiftUnaryOperatorExpression -> this.operatorSign.resolveToSymbol() as? SwiftCallableSymbol
    else -> null
}


val SwiftDoCatchStatement.catchSet: SwiftCatchSet
    get() {
        return if (hasDefaultCatchClause()) {
            SwiftCatchSet.catchAll(SwiftContext.of(this))
        } else {
            createExplicitCatchSet()
        }
    }

fun SwiftDoCatchStatement.createExplicitCatchSet(): SwiftCatchSet {
    val context = SwiftContext.of(this)

    // A default item makes the whole set catch-all, so pattern types are never examined.
    if (catchItems().any{ it.isDefaultCatch }) {
        return SwiftCatchSet.catchAll(context)
    }

    // Patterns with no derivable type are dropped. If no item yields a type, the set catches
    // nothing.
    val types = catchItems().mapNotNull { it.pattern?.matchedType }
        .map { SwiftExpectedTypeInfo.contravariant(it) }
        .toList()

    return when {
        types.isEmpty() -> SwiftCatchSet.catchNone(context)
        else -> SwiftCatchSet(types, context)
    }
}

private fun SwiftDoCatchStatement.catchItems() = catchClauseList.asSequence().flatMap { it.catchItems.asSequence() }

/**
 * An expression pattern counts only when its type is a metatype, giving that metatype's component.
 * A one-element tuple pattern unwraps to its inner pattern. As and is patterns use their written
 * type.
 */
private val SwiftPattern.matchedType: SwiftType?
    get() {
        return when(this) {
            is SwiftExpressionPattern -> (this.expression.type as? SwiftMetaType)?.component
            is SwiftTuplePattern -> if (this.tuplePatternItemList.size == 1) this.tuplePatternItemList[0].pattern?.matchedType else null
            is SwiftAsPattern -> this.typeElement?.type
            is SwiftIsPattern -> this.typeElement?.type
            else -> null
        }
    }
