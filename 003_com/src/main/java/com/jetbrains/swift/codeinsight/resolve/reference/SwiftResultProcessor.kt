/*
 * Declares what resolvers need from a consumer of results: lookup flags, a name to look up, and a
 * process callback whose Boolean the resolvers pass back.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.symbols.SwiftSymbol

interface SwiftResultProcessor<T : SwiftSymbol> {
  val checkTypes: Boolean
  val incompleteName: Boolean
  val checkUpToArgument: Int // -1 means perform no check
  val isIncomplete: Boolean
    get() = checkUpToArgument != -1 || incompleteName || !checkTypes

  fun getName(reference: SwiftReference<*>): String? {
    return if (!incompleteName) reference.text else null
  }
  fun process(results: List<SwiftSymbolResult<out T>>): Boolean
}
