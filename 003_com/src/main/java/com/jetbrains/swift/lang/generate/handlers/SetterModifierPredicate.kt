/*
 * Accepts symbols that own modifiers and whose modifier set contains SET; symbols that cannot own
 * modifiers are rejected.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal object SetterModifierPredicate : (SwiftSymbol) -> Boolean {
    override fun invoke(it: SwiftSymbol): Boolean =
        it is SwiftModifierOwnerSymbol && it.modifiers.contains(SwiftModifierInfo.Modifier.SET)
}
