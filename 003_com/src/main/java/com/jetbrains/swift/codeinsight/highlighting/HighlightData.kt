package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftReferenceElement

/** What [SwiftColorAnnotator] found for an element: its declaration kind, an extra category, and the reference it resolved. */
class HighlightData private constructor(
  val kind: SwiftDeclarationKind?,
  val extendedKind: ExtendedDeclarationKind?,
  val referenceData: ReferenceData?
) {
  companion object {
    @JvmStatic
    fun of(kind: SwiftDeclarationKind?, extendedKind: ExtendedDeclarationKind? = null, referenceData: ReferenceData? = null): HighlightData =
      HighlightData(kind, extendedKind, referenceData)

    @JvmStatic
    fun of(extendedKind: ExtendedDeclarationKind): HighlightData = HighlightData(null, extendedKind, null)
  }
}

/** A reference met while highlighting: whether it counts as resolved, its resolve result, and the message of its error, if any. */
class ReferenceData(
  val ref: SwiftReferenceElement<*>,
  val resolved: Boolean,
  val symbolResult: SwiftSymbolResult<*>?,
  val errorMessage: String? = null
)
