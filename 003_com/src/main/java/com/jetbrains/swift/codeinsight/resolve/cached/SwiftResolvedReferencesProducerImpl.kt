/*
 * Creates type references whose resolve results come from a precomputed cache, found either by the
 * start offset of a reference's name or by a qualified name. After each reference is created, its
 * cached symbols are walked, including those nested in substitutors and in the generic types they
 * hold. Any cached symbol from the reference's own file is bound to a real symbol already
 * registered at the same offset. If none is registered yet, it waits in a map until registerSymbol
 * supplies one. Registration and reference creation can therefore come in either order.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * map is looked up by the start offset of a reference's name; commonNames is looked up by the full
 * qualified name.
 */
class SwiftResolvedReferencesProducerImpl(private val map: Map<Int, SwiftCachedReferenceResults>,
                                          private val commonNames: Map<QualifiedName, SwiftCachedResolveResult>) : SwiftResolvedReferencesProducer {

  /**
   * Registered symbols by their declaration offset; a later symbol at the same offset replaces the
   * earlier one.
   */
  private val symbols = LinkedHashMap<Int, SwiftSymbol>()

  // cached symbols waiting for the symbol at their offset to be registered
  private val results  = MultiMap<Int, SwiftCachedRegularSymbol>()

  override fun registerSymbol(symbol: SwiftSymbol) {
    // With an empty offset cache, nothing is recorded and no waiting cached symbols are bound.
    if(map.isEmpty()) return
    // Only generic owners and type symbols can be targets of cached symbols; every other kind is
    // ignored.
    if (symbol !is SwiftGenericOwnerSymbol && symbol !is SwiftTypeSymbol) return
    val offset = symbol.offset
    symbols[offset] = symbol

    // Waiting entries are not removed, so a second symbol registered at the same offset binds them
    // again through traverse.
    results[offset].forEach {
      it.symbol = it.traverse(symbol)
    }
  }

  override fun createResolvedReference(refHolder: SwiftTypeReferenceHolder<*>): SwiftTypeReference? {

    // The holder must also be a SwiftReferenceElement; the cast throws otherwise.
    val refElement = refHolder as SwiftReferenceElement<*>

    val nameElement = refElement.nameElement
    if(nameElement != null) {
      // For example, a name starting at offset 120 looks up map[120]; with no entry, no reference
      // is made.
      val offset = nameElement.startOffset

      val referenceResults = map[offset]
      if(referenceResults != null) {
        // Only cached symbols from the file containing this element get bound.
        return SwiftResolvedLocalTypeReference(refHolder, referenceResults).apply { fillLocalSymbols(this, refElement.containingFile.virtualFile) }
      }

    }

    return null
  }


  override fun createResolvedReference(name : QualifiedName,
                                     qualifier : SwiftTypeReference?,
                                     generics: List<SwiftType>,
                                     memberContext: SwiftMemberSymbol?,
                                     context: SwiftContext) : SwiftTypeReference? {

    // Only the name is matched; qualifier, generics and member context are passed into the new
    // reference unchanged.
    val result = commonNames[name] ?: return null

    return SwiftResolvedTypeReferenceImpl(
      name.name,
      SwiftCachedReferenceResults(listOf(result), listOf()),
      qualifier,
      SwiftTypeReference.Place.inAnotherPlace,
      context,
      generics,
      memberContext
    ).apply {
      fillLocalSymbols(this, context.virtualFile)
    }
  }

  override fun createResolvedReference(startOffset: Int,
                                       referenceText: String,
                                       qualifierType: SwiftTypeReference?,
                                       generics: List<SwiftType>,
                                       memberContext : SwiftMemberSymbol?,
                                       place: SwiftTypeReference.Place,
                                       context : SwiftContext) : SwiftTypeReference? {

    // Same lookup as the element-based overload, but the caller supplies the offset.
    val referenceResults = map[startOffset]
    if(referenceResults != null) {
      return SwiftResolvedTypeReferenceImpl(referenceText, referenceResults, qualifierType, place, context, generics, memberContext)
        .apply {
          fillLocalSymbols(this, context.virtualFile)
        }
    }
    return null
  }

  /**
   * Visits the complete results first, then the incomplete ones.
   */
  private fun fillLocalSymbols(reference : SwiftResolvedTypeReference, file: VirtualFile?) {
    reference.results.complete.forEach {
      fillLocalSymbols(it, file)
    }

    reference.results.incomplete.forEach {
      fillLocalSymbols(it, file)
    }
  }

  private fun fillLocalSymbols(result : SwiftCachedResolveResult, file: VirtualFile?) {
    fillLocalSymbol(result.symbol, file)
    fillLocalSymbols(result.substitutor,  file)
  }

  /**
   * Other substitutor kinds are skipped. self, parameterSelf and the map keys are cached symbols
   * bound directly, while map and assocMap values are types walked by the visitor.
   */
  private fun fillLocalSymbols(info : SwiftCachedSubstitutorInfo, file: VirtualFile?) {
    if (info is SwiftCachedSubstitutorInfoImpl) {
      info.self?.let {
        fillLocalSymbol(it, file)
      }

      info.parameterSelf?.let {
        fillLocalSymbol(it, file)
      }

      info.map.keys.forEach {
        fillLocalSymbol(it, file)
      }

      val visitor = createFillLocalSymbolsVisitor(file)
      info.map.values.forEach{
        it.accept(visitor)
      }

      info.assocMap.values.forEach{
        it.accept(visitor)
      }
    }
  }

  /**
   * References found inside types feed back into fillLocalSymbols, so nested generic arguments are
   * bound as well.
   */
  private fun createFillLocalSymbolsVisitor(file: VirtualFile?) : SwiftRecursiveTypeVisitor {
    return object : SwiftRecursiveTypeVisitor() {
      override fun visitSelfType(type: SwiftSelfType): Boolean {
        if (type is SwiftCachedSelfClassType) {
          type.cachedSelf?.let {
            fillLocalSymbol(it, file)
          }
          type.result?.let {
            fillLocalSymbol(it, file)
          }
        }
        return super.visitSelfType(type)
      }

      override fun visitReferenceClassType(type: SwiftReferenceClassType): Boolean {
        val reference = type.reference
        if (reference is SwiftResolvedTypeReference) {
          fillLocalSymbols(reference, file)
        }
        return super.visitReferenceClassType(type)
      }

      override fun visitClassType(type: SwiftClassType): Boolean {
        if (type is SwiftCachedClassType) {
          type.result?.let {
            fillLocalSymbols(it, file)
          }
          // Generic arguments of a cached class type are walked with this same visitor.
          type.generics.forEach {
            it.accept(this)
          }
        }
        return super.visitClassType(type)
      }
    }
  }

  /**
   * Only regular cached symbols are bound, and only when their file equals the given one; two null
   * files also count as equal.
   */
  private fun fillLocalSymbol(cachedSymbol: SwiftCachedSymbol, file: VirtualFile?) {
    if (cachedSymbol is SwiftCachedRegularSymbol) {
      val cachedFile = cachedSymbol.file

      if (file == cachedFile) {
        // For example, a cached symbol at offset 40 is bound at once if a symbol is registered at
        // 40; otherwise it waits for registerSymbol.
        val curr = symbols[cachedSymbol.offset]
        if (curr != null) {
          cachedSymbol.symbol = cachedSymbol.traverse(curr)
        } else {
          results.putValue(cachedSymbol.offset, cachedSymbol)
        }
      }
    }
  }

}
