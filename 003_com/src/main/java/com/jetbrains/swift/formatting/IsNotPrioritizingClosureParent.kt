/*
 * Tests whether an element type is not among SwiftSpacingProcessor's PRIORITIZING_CLOSURE_PARENTS.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.tree.IElementType

val isNotPrioritizingClosureParent: (IElementType) -> Boolean = { elementType -> elementType !in SwiftSpacingProcessor.PRIORITIZING_CLOSURE_PARENTS }
