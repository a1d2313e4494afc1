/*
 * Models the error types a catch context accepts, testing a thrown error type against each
 * expected-type entry within the stored Swift context.
 */
package com.jetbrains.swift.codeinsight.errors

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType

class SwiftCatchSet(private val types: List<SwiftExpectedTypeInfo>, private val context: SwiftContext) : SwiftErrorGraph.CatchSet<SwiftType> {

  companion object {

    fun catchAll(context: SwiftContext): SwiftCatchSet {
      // One contravariant Any entry, so acceptance rests on that single entry.
      return SwiftCatchSet(listOf(SwiftExpectedTypeInfo.contravariant(SwiftType.ANY)), context)
    }

    fun catchNone(context: SwiftContext): SwiftCatchSet {
      return SwiftCatchSet(listOf(), context)
    }

  }

  override fun isEmpty(): Boolean {
    return types.isEmpty()
  }

  override fun accepts(error: SwiftType): Boolean {
    // Accepts if any entry matches; an empty list, as from catchNone, accepts nothing.
    return types.any { it.accepts(error, context) }
  }
}
