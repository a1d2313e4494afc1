/*
 * Defines the callback that walks Swift resolution candidates, where a false result stops the
 * walk. It also gives default filters by name, name prefix and declaration kind. Plain OCSymbols
 * are narrowed to SwiftSymbols with a fresh initial state. Factories wrap lambdas in abstract
 * processors that skip invalid states.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.substitutor

interface SwiftSymbolProcessor : Processor<OCSymbol> {
    fun process(symbol: SwiftSymbol, state: ResolveState): Boolean

    val name: String?
    val place: SwiftPlace
    val kinds: EnumSet<SwiftDeclarationKind>
    /**
     * Non-Swift symbols are passed over and never stop the walk; only a false from the Swift
     * overload does.
     */
    override fun process(symbol: OCSymbol): Boolean {
        if (symbol is SwiftSymbol) {
            val state = ResolveState.initial()!!
            if (!process(symbol, state)) return false
        }
        return true
    }

    /**
     * A null name accepts every name; otherwise the match must be exact.
     */
    fun acceptsName(name: String): Boolean = this.name?.equals(name) ?: true

    /**
     * The processor's own name must start with the argument, so "count" accepts "co"; a null name
     * accepts any prefix.
     */
    fun acceptsPrefix(prefix: String): Boolean = name?.startsWith(prefix) ?: true

    val project: Project get() = place.project

    fun acceptsKind(kind: SwiftDeclarationKind): Boolean = kinds.contains(kind)

    companion object {
        @JvmStatic
        fun <T : SwiftSymbol> create(
                name: String?,
                context: SwiftPlace,
                kinds: EnumSet<SwiftDeclarationKind>,
                processor: (T) -> Boolean): SwiftSymbolProcessor {
            return object : SwiftAbstractSymbolProcessor<T>(name, context, kinds) {
                override fun processImpl(symbol: T, state: ResolveState): Boolean {
                    // An invalid state yields true, so the lambda is skipped without stopping the
                    // walk.
                    return state.isInvalid() || processor(symbol)
                }
            }
        }

        // Unlike the first overload, the name is non-null and the lambda also gets the state's
        // substitutor.
        @JvmStatic
        fun <T : SwiftSymbol> create(
                name: String,
                context: SwiftPlace,
                kinds: EnumSet<SwiftDeclarationKind>,
                processor: (T, SwiftSubstitutor) -> Boolean): SwiftSymbolProcessor {
            return object : SwiftAbstractSymbolProcessor<T>(name, context, kinds) {
                override fun processImpl(symbol: T, state: ResolveState): Boolean {
                    return state.isInvalid() || processor(symbol, state.substitutor)
                }
            }
        }
    }
}
