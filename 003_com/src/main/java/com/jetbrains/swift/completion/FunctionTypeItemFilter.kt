/*
 * Accepts a sequenced-type item only when its Swift type structurally resembles a function type,
 * so it can serve as an item predicate.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.psi.impl.types.isStructurallyResemblingFunctionType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType

/**
 * Filters [SwiftSequencedType.Item] for function types.
 */
internal object FunctionTypeItemFilter : (SwiftSequencedType.Item) -> Boolean {
  override fun invoke(item: SwiftSequencedType.Item): Boolean {
    return item.swiftType.isStructurallyResemblingFunctionType()
  }
}
