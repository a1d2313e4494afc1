@file:JvmName("SwiftContextSequence")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * The symbol itself, then its enclosing declarations from the innermost outwards: the order in
 * which an unqualified name is looked up in the contexts around it.
 */
fun SwiftSymbol.contextSequenceForResolve(): Sequence<SwiftSymbol> =
  generateSequence(this) { it.context }
