/*
 * Describes one generic requirement, in which a target type is tied to an expected type either by
 * conformance or by same-type equality.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind

interface SwiftRequirementInfo {

  /**
   * Selects whether expectedType is a conformance or a same-type constraint on targetType.
   */
  enum class Kind {
    conformance,
    sameType
  }

  val targetType: SwiftReferenceClassType
  val expectedType: SwiftType
  val kind: Kind
  val presentableText: String

  fun getPresentation(kind: SwiftTypePresentationKind): String
}
