/*
 * Declares factories that turn reference data into a resolved type reference: an offset and
 * reference text, a reference holder, or a qualified name. Each factory may return null when no
 * resolved reference can be made. registerSymbol lets a producer record a symbol. The companion
 * offers a producer that does nothing.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

interface SwiftResolvedReferencesProducer {
  /**
   * Takes the reference's start offset and text together with its qualifier type, explicit
   * generics, member context, place and context.
   */
  fun createResolvedReference(
    startOffset: Int,
    referenceText: String,
    qualifierType: SwiftTypeReference?,
    generics: List<SwiftType>,
    memberContext: SwiftMemberSymbol?,
    place: Place,
    context: SwiftContext
  ): SwiftTypeReference?

  fun createResolvedReference(refHolder: SwiftTypeReferenceHolder<*>): SwiftTypeReference?

  fun createResolvedReference(
    name: QualifiedName,
    qualifier: SwiftTypeReference?,
    generics: List<SwiftType>,
    memberContext: SwiftMemberSymbol?,
    context: SwiftContext
  ): SwiftTypeReference?

  fun registerSymbol(symbol: SwiftSymbol)

  companion object {
    // Shared producer for callers that need one but want nothing resolved: every factory returns
    // null and registerSymbol keeps nothing, so resolution falls back to whatever the caller does
    // on null.
    val NULL = object : SwiftResolvedReferencesProducer {
      override fun createResolvedReference(startOffset: Int, referenceText: String, qualifierType: SwiftTypeReference?, generics: List<SwiftType>, memberContext: SwiftMemberSymbol?, place: Place, context: SwiftContext): SwiftTypeReference? = null

      override fun createResolvedReference(refHolder: SwiftTypeReferenceHolder<*>): SwiftTypeReference? = null

      override fun createResolvedReference(name: QualifiedName, qualifier: SwiftTypeReference?, generics: List<SwiftType>, memberContext: SwiftMemberSymbol?, context: SwiftContext): SwiftTypeReference? = null

      override fun registerSymbol(symbol: SwiftSymbol) = Unit
    }
  }
}
