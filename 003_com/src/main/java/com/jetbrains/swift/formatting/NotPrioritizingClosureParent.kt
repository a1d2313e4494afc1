/*
 * Predicate that is true when an element type is absent from the spacing processor's prioritizing
 * closure parent set.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.tree.IElementType

val isNotPrioritizingClosureParent: (IElementType) -> Boolean = { elementType ->
  val isNotPrioritizingClosureParent =
      elementType !in SwiftSpacingProcessor.PRIORITIZING_CLOSURE_PARENTS

  isNotPrioritizingClosureParent
}
