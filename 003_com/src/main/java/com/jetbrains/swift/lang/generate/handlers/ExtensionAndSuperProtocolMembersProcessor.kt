/*
 * Adapts a symbol processor into a function over extension symbols: each extension feeds its
 * members to the processor from the collector-tagged initialState, and the call returns that
 * result.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

internal class ExtensionAndSuperProtocolMembersProcessor(
    private val processor: SwiftSymbolProcessor
) : (SwiftExtensionSymbol) -> Boolean {
    override fun invoke(it: SwiftExtensionSymbol): Boolean =
        it.processMembers(processor, SwiftOverrideImplementContext.initialState)
}
