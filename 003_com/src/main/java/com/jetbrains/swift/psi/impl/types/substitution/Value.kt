package com.jetbrains.swift.psi.impl.types.substitution

import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType

/**
 * What is known of one generic parameter while a substitution is inferred: an exact type or bounds.
 */
interface Value {
  /**
   * The value after one more bound is learnt; null when it contradicts what is known.
   */
  fun update(value: SimpleValue, context: SwiftContext): Value?

  /** The type the value stands for; null where the bounds do not settle one. */
  val type: SwiftType?
}
