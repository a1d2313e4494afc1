/*
 * Accepts callable symbols whose throw kind is anything but THROWS, so it admits more than
 * requiring NONE; non-callables fail.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind

internal object NotThrowsCallablePredicate : (SwiftSymbol) -> Boolean {
    override fun invoke(it: SwiftSymbol): Boolean =
        it is SwiftCallableSymbol && it.throwKind != SwiftThrowKind.THROWS
}
