/*
 * Gathers extension symbols that are not library symbols into a caller-owned list, and always
 * returns true, so it never asks the caller to stop early.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.util.Processor
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

internal class LocalExtensionCollector(val ourExtensions: MutableList<SwiftExtensionSymbol>) : Processor<SwiftExtensionSymbol> {
    override fun process(symbol: SwiftExtensionSymbol): Boolean {
        if (!SwiftPsiImplUtil.isLibrarySymbol(symbol)) ourExtensions.add(symbol)
        return true
    }
}
