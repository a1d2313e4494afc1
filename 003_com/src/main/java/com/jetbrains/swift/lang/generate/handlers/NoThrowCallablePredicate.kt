/*
 * Accepts only callable symbols whose throw kind is exactly NONE; any other throw kind or any
 * non-callable symbol is rejected.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind

internal object NoThrowCallablePredicate : (SwiftSymbol) -> Boolean {
    override fun invoke(it: SwiftSymbol): Boolean =
        it is SwiftCallableSymbol && it.throwKind == SwiftThrowKind.NONE
}
