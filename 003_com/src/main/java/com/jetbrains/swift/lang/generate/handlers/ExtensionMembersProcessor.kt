/*
 * Wraps a symbol processor as a callback for extension walks, passing each extension's members to
 * it from SwiftOverrideImplementContext.initialState and returning processMembers' result.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

internal class ExtensionMembersProcessor(
    private val processor: SwiftSymbolProcessor
) : (SwiftExtensionSymbol) -> Boolean {
    override fun invoke(it: SwiftExtensionSymbol): Boolean =
        it.processMembers(processor, SwiftOverrideImplementContext.initialState)
}
