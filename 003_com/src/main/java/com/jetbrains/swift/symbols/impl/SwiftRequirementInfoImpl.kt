/*
 * Holds one generic requirement as a target type, an expected type and a kind, and renders it as
 * text. getPresentation picks how each type is printed from the presentation kind and joins the
 * two with a separator chosen by the requirement kind. presentableText, and through it toString,
 * use the PRESENTABLE kind.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind
import com.jetbrains.swift.symbols.SwiftRequirementInfo

/**
 * A `where` requirement of a generic declaration: `T: Proto` (conformance) or `T == X` (same type).
 */
class SwiftRequirementInfoImpl : SwiftRequirementInfo {
  /**
   * These are lateinit, so after the no-argument constructor, reading any of them before it is set
   * throws UninitializedPropertyAccessException.
   */
  override lateinit var targetType: SwiftReferenceClassType
  override lateinit var expectedType: SwiftType
  override lateinit var kind: SwiftRequirementInfo.Kind

  @Deprecated("for serialization only")
  constructor()

  constructor(targetType: SwiftReferenceClassType, expectedType: SwiftType, kind: SwiftRequirementInfo.Kind) {
    this.targetType = targetType
    this.expectedType = expectedType
    this.kind = kind
  }

  override val presentableText: String
    get() = getPresentation(SwiftTypePresentationKind.PRESENTABLE)

  override fun getPresentation(kind: SwiftTypePresentationKind): String {
    // Canonical presentation kinds print each type with debugPresentation; all other kinds use
    // presentableText.
    val present: (SwiftType) -> String = { if (kind.isCanonical) it.debugPresentation else it.presentableText }
    // Every kind other than conformance gets " == ", giving "T: Proto" for conformance and "T ==
    // X" otherwise.
    val separator = if (this.kind == SwiftRequirementInfo.Kind.conformance) ": " else " == "
    return present(targetType) + separator + present(expectedType)
  }

  override fun equals(other: Any?): Boolean =
    this === other ||
    other is SwiftRequirementInfoImpl && kind == other.kind && targetType == other.targetType && expectedType == other.expectedType

  /**
   * The hash mixes the same three fields that equals compares, so equal requirements hash alike.
   */
  override fun hashCode(): Int = (31 * targetType.hashCode() + expectedType.hashCode()) * 31 + kind.hashCode()

  override fun toString(): String = presentableText
}
