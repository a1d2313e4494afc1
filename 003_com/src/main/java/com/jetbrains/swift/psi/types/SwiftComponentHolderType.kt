package com.jetbrains.swift.psi.types

import com.jetbrains.swift.psi.impl.types.asComponentHolderType
import kotlin.sequences.Sequence

/**
 * Represents types that have a single component type.
 */
interface SwiftComponentHolderType : SwiftType {

  val component: SwiftType

  /**
   * Yields nested components outermost first and stops at the first component that holds no
   * component.
   */
  val componentsSequence: Sequence<SwiftType>
    get() = generateSequence(component) { it.asComponentHolderType()?.component }
}
