package com.jetbrains.swift.completion

import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType

/**
 * If closure comes first or there is no [label], all argument labels are accepted.
 * Otherwise, only argument with such [label] name is accepted.
 */
internal class ClosureLabelFilter(
  private val isFirstClosure: Boolean,
  private val label: String?
) : (SwiftSequencedType.Item) -> Boolean {
  override fun invoke(item: SwiftSequencedType.Item): Boolean {
    // With a label set and not the first closure, an item with no external name never matches,
    // because null differs from the label.
    return isFirstClosure || label == null || label == item.externalName
  }
}
