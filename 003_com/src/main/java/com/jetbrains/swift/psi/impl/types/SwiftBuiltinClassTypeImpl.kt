/*
 * A class type backed directly by a known type symbol, with no reference to look up. It resolves
 * to itself, and its symbol and context come straight from that symbol. It never has generic
 * arguments.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftBuiltinClassTypeImpl : SwiftClassTypeImpl {
    lateinit var symbol: SwiftTypeSymbol

    @Deprecated("for serialization only")
    constructor() : super()

    constructor(symbol: SwiftTypeSymbol) : super() {
        this.symbol = symbol
    }

    override fun resolveType(): SwiftType = this

    override fun advancedResolve(): SwiftSymbolResult<out SwiftTypeSymbol> = SwiftSymbolResult.create(symbol)
    override fun resolveToSymbol(): SwiftTypeSymbol = symbol

    override fun getGenericArguments(): List<SwiftType> =
        emptyList()

    override fun <T : Any?> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitClassType(this)
    /**
     * Prefixes the symbol name, so a symbol named Int gives Builtin.Int.
     */
    override fun getReferenceName(): String = "Builtin." + symbol.name
    override fun getContext(): SwiftMemberSymbol? = symbol.context
}
