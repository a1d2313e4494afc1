/*
 * Holds a resolve result in a form that can be stored and rebuilt later: a cached symbol, a cached
 * substitutor description and a validity flag. The companion builds it either from a live symbol
 * result, converting the substitutor's generic and associated-type maps through a type visitor, or
 * from a bare symbol with a default substitutor. toSymbolResult reverses this by rebuilding the
 * symbol first and then the substitutor against that symbol, both from the same inclusion context.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftCachedResolveResult(
  val symbol: SwiftCachedSymbol,
  val substitutor: SwiftCachedSubstitutorInfo,
  val isValid: Boolean) {

  fun toSymbolResult(context: SwiftContext, genericReferenceInfo: SwiftGenericReferenceInfo?): SwiftSymbolResult<out SwiftSymbol>? =
    toSymbolResult(context.toLazyInclusionContext(), genericReferenceInfo)

  /**
   * Both lookups share one Lazy, so the inclusion context is computed at most once, when first
   * read. If the symbol cannot be restored, the whole result is null and the substitutor is never
   * rebuilt.
   */
  fun toSymbolResult(lazyContext: Lazy<OCInclusionContext?>, genericReferenceInfo: SwiftGenericReferenceInfo?): SwiftSymbolResult<out SwiftSymbol>? {
    val symbol = symbol.getSymbol(lazyContext) ?: return null
    val substitutor = substitutor.getSubstitutor(lazyContext, symbol, genericReferenceInfo)
    return SwiftSymbolResult.create(symbol, substitutor, if (isValid) SwiftResolveResult.Validity.VALID else SwiftResolveResult.Validity.INVALID)
  }

  companion object {
    fun fromSymbolWithDefaultSubstitutorInfo(symbol: SwiftSymbol, project: Project): SwiftCachedResolveResult {
      // A symbol that is not a generic owner counts as having no generics and gets the empty
      // substitutor info. Only generic owners with at least one parameter get the project-bound
      // default info.
      val emptyGenerics = (symbol as? SwiftGenericOwnerSymbol)?.genericParameters?.isEmpty() ?: true
      return create(symbol, if (emptyGenerics) SwiftEmptySubstitutorInfo else SwiftDefaultSubstitutorInfo(project), true)
    }

    fun fromSymbolResult(result: SwiftSymbolResult<out SwiftSymbol>, context: SwiftContext): SwiftCachedResolveResult {
      val symbol = result.symbol
      val substitutor = result.substitutor
      return create(symbol, createSubstitutorInfo(substitutor, context), result.isValidResult)
    }

    fun create(symbol: SwiftSymbol, substitutor: SwiftCachedSubstitutorInfo, isValid: Boolean) =
      SwiftCachedResolveResult(SwiftCachedSymbol.asCachedSymbol(symbol), substitutor, isValid)

    private fun createSubstitutorInfo(substitutor: SwiftSubstitutor, context: SwiftContext): SwiftCachedSubstitutorInfo {
      // A substitutor equal to EMPTY maps straight to the shared empty info, skipping the visitor
      // entirely.
      if (substitutor == SwiftSubstitutor.EMPTY) {
        return SwiftEmptySubstitutorInfo
      }

      val self = substitutor.self?.let { SwiftCachedSymbol.asCachedSymbol(it) }
      val parameterSelf = substitutor.parameterSelf?.let { SwiftCachedSymbol.asCachedSymbol(it) }

      // One visitor instance converts every substitution value in both maps below.
      val typeVisitor = SwiftCachedResolveBuildingTypeVisitor(context)

      // Linked maps keep the substitutor's entry order in the cached form. The non-null assertion
      // throws if the visitor returns null for any value.
      val map = linkedMapOf<SwiftCachedSymbol, SwiftType>().also {
        for (entry in substitutor.genericParameterSubstitutionMap) {
          val symbol = SwiftCachedSymbol.asCachedSymbol(entry.key)
          val type = entry.value.accept(typeVisitor)
          it[symbol] = type!!
        }
      }

      // Associated types are keyed by their String name, so only the values need converting.
      val assocMap = linkedMapOf<String, SwiftType>().also {
        for (entry in substitutor.associatedTypeSubstitutionMap) {
          val type = entry.value.accept(typeVisitor)
          it[entry.key] = type!!
        }
      }

      return SwiftCachedSubstitutorInfoImpl(self, parameterSelf, map, assocMap)
    }
  }
}
