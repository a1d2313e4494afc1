/*
 * Narrows which declaration kinds a symbol processor accepts by wrapping it, without changing the
 * wrapped processor.
 */
@file:JvmName("SwiftDelegatingProcessorKt")

package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

/**
 * Wraps processor, only removes a subset of [SwiftDeclarationKind]s
 */
fun SwiftSymbolProcessor.withoutKinds(kindsToRemove: EnumSet<SwiftDeclarationKind>): SwiftSymbolProcessor {
    // Cloning keeps the removal from changing the wrapped processor's own kinds set.
    val set = kinds.clone()
    set.removeAll(kindsToRemove)
    return SwiftDelegatingProcessor<SwiftSymbol>(this, set)
}
