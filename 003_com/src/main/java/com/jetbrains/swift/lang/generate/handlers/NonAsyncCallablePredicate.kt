/*
 * Accepts only callable symbols that are not async; every non-callable symbol is rejected
 * outright.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal object NonAsyncCallablePredicate : (SwiftSymbol) -> Boolean {
    override fun invoke(it: SwiftSymbol): Boolean =
        it is SwiftCallableSymbol && !it.isAsync
}
