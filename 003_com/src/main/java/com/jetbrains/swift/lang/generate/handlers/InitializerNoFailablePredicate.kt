/*
 * Accepts only initializer symbols whose failable status is none; every other symbol kind, and
 * every failable initializer, yields false.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.symbols.SwiftFailableStatus
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal object InitializerNoFailablePredicate : (SwiftSymbol) -> Boolean {
    override fun invoke(it: SwiftSymbol): Boolean =
        it is SwiftInitializerSymbol && it.failableStatus == SwiftFailableStatus.none
}
