/*
 * A fastutil hash strategy for Swift types. Reference class types are compared and hashed through
 * SwiftRequirementReferenceEqualityStrategy, and all other types through their own equals and
 * hashCode.
 */
package com.jetbrains.swift.codeinsight.resolve.requirements

import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType

import it.unimi.dsi.fastutil.Hash

object SwiftRequirementTypeEqualityStrategy : Hash.Strategy<SwiftType> {
  override fun equals(o1: SwiftType, o2: SwiftType?): Boolean {
    if (o1 is SwiftReferenceClassType && o2 is SwiftReferenceClassType)
      return SwiftRequirementReferenceEqualityStrategy.equals(o1.reference, o2.reference)
    return o1 == o2
  }

  override fun hashCode(o: SwiftType): Int {
    // Hashing follows the same split as equals, so types that this strategy treats as equal hash
    // alike.
    return if (o is SwiftReferenceClassType)
      SwiftRequirementReferenceEqualityStrategy.hashCode(o.reference)
    else
      o.hashCode()
  }

}
