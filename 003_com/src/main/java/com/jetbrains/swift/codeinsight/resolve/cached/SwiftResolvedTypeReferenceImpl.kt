/*
 * A global type reference that resolves through precomputed cached results when they are marked
 * usable and otherwise through the inherited resolution. The full constructor sets every field.
 * The no-argument one leaves the lateinit fields unset until assigned. projectFile is transient,
 * so it must be set again through init.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftResolvedTypeReferenceImpl : SwiftGlobalTypeReference, SwiftContextInitializable, SwiftResolvedTypeReference {

  override fun init(projectFile: SwiftContext) {
    this.projectFile = projectFile
  }

  /**
   * The lateinit properties stay unset here, and reading one before it is assigned throws.
   */
  constructor() : super()

  /**
   * The PSI context is the containing file, not the element.
   */
  override fun getContext(): PsiElement? = findContainingPsiFile()

  override fun getSwiftContext(): SwiftContext  = projectFile

  constructor(text: String,
              results : SwiftCachedReferenceResults,
              qualifierType: SwiftTypeReference?,
              place: SwiftTypeReference.Place,
              projectFile: SwiftContext,
              explicitGenericArguments: List<SwiftType>,
              memberContext : SwiftMemberSymbol?) : super(text) {
    init(projectFile)
    this.results = results
    placeInfo = place
    this.explicitGenericArguments = explicitGenericArguments
    this.memberContext = memberContext
    this.qualifier = qualifierType
  }

  override lateinit var explicitGenericArguments: List<SwiftType>
  override lateinit var placeInfo: SwiftTypeReference.Place
  override var memberContext : SwiftMemberSymbol? = null
  override var qualifier: SwiftTypeReference? = null
  override lateinit var results: SwiftCachedReferenceResults

  /**
   * Marked transient, so serialization leaves it out; init must run before getSwiftContext is
   * called.
   */
  @Transient
  override lateinit var projectFile: SwiftContext

  override val isQualifier: Boolean get() = false

  /**
   * A null from process falls through to the inherited resolution, the same as when shouldUse is
   * false.
   */
  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
    return if(results.shouldUse){
      results.process(this, resultProcessor) ?: super.doMultiResolve(resultProcessor)
    }
    else {
      super.doMultiResolve(resultProcessor)
    }
  }

}
