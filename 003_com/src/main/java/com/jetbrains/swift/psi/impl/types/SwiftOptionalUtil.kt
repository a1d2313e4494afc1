/*
 * Helpers that measure and strip optional layers, both in resolved Swift types and in the `?` and
 * `!` wrappers around PSI expressions. The type helpers peel SwiftOptionalType components after
 * resolveType, and the expression helpers peel SwiftOptionalChainingExpression and
 * SwiftForcedValueExpression nodes. optionalChainingLevelNeeded compares the two counts for one
 * expression, and fixOptionalChainingLevel rewrites the PSI to match by adding `x?` wrappers or
 * stripping existing ones. isOptionalMember separately walks super-types to decide whether an
 * `optional` member counts as optional at a call site.
 */
@file:JvmName("SwiftOptionalUtil")

package com.jetbrains.swift.psi.impl.types

import com.intellij.openapi.util.Key
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalk
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcModuleDetector

@JvmOverloads
fun SwiftType.unwrapOptional(limit: Int = Int.MAX_VALUE) = unwrapAndCountOptional(limit).first

@JvmOverloads
fun SwiftType.unwrapAndCountOptional(limit: Int = Int.MAX_VALUE): Pair<SwiftType, Int> {
    var component = resolveType()
    var optionalCounter = 0
    while (optionalCounter < limit && component is SwiftOptionalType) {
        component = component.component.resolveType()
        optionalCounter++
    }
    return component to optionalCounter
}

/**
 * Returns the number of optionals of this type,
 * ignoring implicitly unwrapped optionals at any level
 */
fun countExplicitOptionals(type: SwiftType): Int {
    var counter = 0
    var component = type.resolveType()
    while(component is SwiftOptionalType) {
        if(component !is SwiftImplicitlyUnwrappedType) counter++
        component = component.component.resolveType()
    }
    return counter
}

//region Expressions

fun SwiftExpression.unwrapOptionalExpression() = unwrapAndCountOptionalExpressions(this).first

fun countOptionalExpressions(expression: SwiftExpression) = unwrapAndCountOptionalExpressions(expression).second

/**
 * Peels `?` and `!` wrappers alike, outermost first, and counts each one; a null limit means no
 * bound. For `a?!`, a forced-value node around a chaining node, limit 1 yields the inner `a?` and
 * 1, while no limit yields `a` and 2.
 */
fun unwrapAndCountOptionalExpressions(expression: SwiftExpression, limit: Int? = null): Pair<SwiftExpression, Int> {
    var e: SwiftExpression = expression
    var counter = 0
    do {
        e = when (e) {
            is SwiftOptionalChainingExpression -> e.expression
            is SwiftForcedValueExpression -> e.expression
            else -> return Pair(e, counter)
        }
        counter += 1
    } while (limit == null || counter < limit)

    return e to counter
}

fun SwiftExpression.unwrapExplicitOptionalExpression(): SwiftExpression {
    var result = this

    // Stops at the first `!`, so `a!?` unwraps only to `a!`.
    while (result is SwiftOptionalChainingExpression) {
        result = result.expression
    }

    return result
}

fun SwiftExpression.unwrapImplicitOptionalExpression() = unwrapAndCountImplicitOptionalExpressions(this).first

fun unwrapAndCountImplicitOptionalExpressions(expression: SwiftExpression, limit: Int? = null): Pair<SwiftExpression, Int> {
    var e: SwiftExpression = expression
    var counter = 0

    // Only `!` wrappers are removed, and a `?` ends the loop.
    while(e is SwiftForcedValueExpression) {
        e = e.expression
        counter++
        if (limit != null && counter >= limit) return e to counter
    }

    return e to counter
}

/** Returns the optional-chaining-level needed at the point before the invocation.
 *  Negative numbers indicate that existing chaining is unnecessary. */
fun optionalChainingLevelNeeded(expression: SwiftExpression, knownSymbolResult: SwiftSymbolResult<*>? = null): Int {
    // Starts from the outermost wrapper above the expression so that wrappers written around it
    // are counted too. Both `?` and `!` wrappers count against the explicit optional depth of the
    // unwrapped expression's type.
    val (expr, optionalChainingLevel) = unwrapAndCountOptionalExpressions(expression.topmostOptionalChainingExpression())
    val typeOfInvokedExpression = expr.invokedExpressionType(knownSymbolResult) ?: return 0
    // For `a?` where `a` is `Int??`, the result is 2 - 1 = 1, so one more `?` is needed. An
    // unresolvable type yields 0, which means no change.
    return countExplicitOptionals(typeOfInvokedExpression) - optionalChainingLevel
}

fun SwiftExpression.invokedExpressionType(knownSymbolResult: SwiftSymbolResult<*>?): SwiftType? {
    val rawType = when (this) {
        is SwiftInstanceSelfExpression -> { type.adjustOptionalLevelForContext(this) }
        is SwiftReferenceExpression -> {
            // A supplied result avoids resolving again, but it must be a SwiftResolveResult for
            // the cast to hold.
            val result = (knownSymbolResult as SwiftResolveResult<*>?) ?: advancedResolve()
            // The symbol's type goes through the result's substitutor and is then adjusted for
            // this expression's context.
            result.symbol?.swiftType?.let(result.substitutor::substitute)?.adjustOptionalLevelForContext(this)
        }
        is SwiftCall<*> -> {
            // For calls, only a SwiftCallableSymbol's declared type is used, and no context
            // adjustment follows.
            val result = (knownSymbolResult as SwiftResolveResult<*>?) ?: advancedResolve()
            (result.symbol as? SwiftCallableSymbol)?.swiftDeclaredType?.image?.let(result.substitutor::substitute)
        }
        else -> type
    }
    return rawType?.resolveType()
}

fun SwiftExpression.topmostOptionalChainingExpression(): SwiftExpression {
    var e = this
    do {
        val parent = e.parent
        // Climbs while the parent is a `?` or `!` node and returns the last such node, or the
        // expression itself when it has no wrapping parent.
        e = when (parent) {
            is SwiftOptionalChainingExpression, is SwiftForcedValueExpression -> parent as SwiftExpression
            else -> return e
        }
    } while(true)
}

/**
 * Positive levels wrap the expression in that many `x?` nodes. Negative levels strip -level
 * wrappers of either kind from the expression itself, and zero leaves it alone. Level 2 turns `a`
 * into `a??`.
 */
fun fixOptionalChainingLevel(expression: SwiftExpression): SwiftExpression =
        when (val level = optionalChainingLevelNeeded(expression)) {
            in 1..Int.MAX_VALUE -> expression.replaceWithExpression(wrapInOptionalChainingExpression(expression, level)) // Add optional-chaining `?`s if necessary
            in Int.MIN_VALUE..-1 -> expression.replaceWithExpression(unwrapAndCountOptionalExpressions(expression, -level).first) // Unwrap optional-chaining `?`s if unnecessary
            else -> expression
        }

private fun wrapInOptionalChainingExpression(expressionToWrap: SwiftExpression, level: Int = 1): SwiftExpression {
    if(level <= 0) return expressionToWrap
    // The `x?` template is built once, with the expression as context, and copied for each level.
    val optChain = SwiftPsiElementFactory.getInstance(expressionToWrap.project).createExpression("x?", expressionToWrap) as SwiftOptionalChainingExpression
    // Working on a copy keeps the original expression intact until the caller replaces it.
    var result: SwiftExpression = expressionToWrap.copy() as SwiftExpression
    // Each iteration wraps the previous result into a fresh `x?` copy
    for (i in 1..level) {
        val previous = result
        result = (optChain.copy() as SwiftOptionalChainingExpression).also {
            it.expression.replaceWithExpression(previous)
        }
    }
    return result
}

/**
 * Traverses the superclasses of `invokedExpression` until it finds the definition of `this` and checks if its optional
 */
fun SwiftMemberSymbol.isOptionalMember(invokedExpression: SwiftExpression): Boolean {
    // Members without the `optional` specifier are never optional.
    if (!hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)) return false
    val project = invokedExpression.project

    // A subscript is invoked on the expression itself, while other members use the qualifier of
    // the unwrapped reference. A missing qualifier or an unknown type makes the member count as
    // optional.
    val invocationExpr = if(this is SwiftSubscriptSymbol) invokedExpression
    else (invokedExpression.unwrapOptionalExpression() as? SwiftReferenceExpression)?.qualifier ?: return true

    val invocationType = invocationExpr.unwrapOptionalExpression().invokedExpressionType(null) ?: return true

    // Answers false only when this member's containing type is reached in a state marked as
    // bridged; any other symbol continues the walk.
    val processor = SymbolStateProcessor { symbol, states -> symbol != containingTypeSymbol || states[bridgedFrameworkKey] == null }
    val place = SwiftPlace.of(invokedExpression)
    return object : SwiftSuperTypesWalker(place, true, processor) {
        override fun createWalk() =
                object : SwiftSuperTypesWalk(this) {
                    override fun processClassSymbol(symbol: SwiftTypeSymbol, initialState: ResolveState): Boolean {
                        var newState = initialState
                        // Marks the state the first time a non-protocol class from a wrapped
                        // Objective-C module is met, then passes the marked state to
                        // super.processClassSymbol.
                        if (initialState[bridgedFrameworkKey] == null &&
                            symbol !is SwiftProtocolSymbol &&
                            SwiftObjcModuleDetector.isInWrappedObjCModule(symbol, project)) {
                            newState = newState.put(bridgedFrameworkKey, true)
                        }
                        return super.processClassSymbol(symbol, newState)
                    }
                }
    }.walk(invocationType)
}

/**
 * Set to true in the ResolveState once the walk has passed a bridged class; absent means no such
 * class has been passed.
 */
private val bridgedFrameworkKey = Key<Boolean>("is-in-bridged-framework")

//endregion
