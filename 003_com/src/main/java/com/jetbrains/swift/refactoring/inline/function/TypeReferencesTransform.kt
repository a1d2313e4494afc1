/*
 * Rewrites type references in the inlined body to the types they take after substitution at the
 * call site. During collection it records the offset of each reference type element in the
 * original body, looking inside array and dictionary types to their key and value types. At
 * transform time each recorded type is passed through the reference data's substitutor and
 * replaced by a newly created type element.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceTypeElement

internal class TypeReferencesTransform : SwiftInlineFunctionTransform() {
  override fun collectRelativeOffsets(
    originalSubject: SwiftInlineFunctionSubject,
    referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>
  ) {
    originalSubject.controlFlowOwner.accept(object : SwiftRecursiveVisitor() {
      override fun visitReferenceTypeElement(o: SwiftReferenceTypeElement) {
        // Array and dictionary type elements are not recorded themselves; only their key and value
        // types are, recursively. The outer element is never replaced, so only its inner types are
        // rewritten.
        if (o is SwiftArrayDictionaryTypeElement) {
          (o.keyTypeElement as? SwiftReferenceTypeElement)?.let(::visitReferenceTypeElement)
          (o.valueTypeElement as? SwiftReferenceTypeElement)?.let(::visitReferenceTypeElement)
        }
        else {
          addOriginalRelativeOffset(o, originalSubject, referencesSymbolsByTextRanges)
        }
      }
    })
  }

  /**
   * Type references are always transformed, with no conditions to check.
   */
  override fun isTransformAllowed(
    reference: SwiftReferenceElement<*>,
    collectedRefData: SwiftInlineFunctionCollectedReferenceData,
    refData: SwiftInlineFunctionReferenceData,
    renamings: SwiftInlineFunctionRenamings
  ): Boolean = true

  override fun doTransform(
    reference: SwiftReferenceElement<*>,
    collectedRefData: SwiftInlineFunctionCollectedReferenceData,
    refData: SwiftInlineFunctionReferenceData,
    renamings: SwiftInlineFunctionRenamings
  ) {
    if (reference !is SwiftReferenceTypeElement) return
    // A reference whose swiftType is null is left untouched.
    val type = collectedRefData.swiftType ?: return
    val substitutedType = refData.substitutor.substitute(type)

    val psiFactory = SwiftPsiElementFactory.getInstance(reference)
    val typeElement = psiFactory.createTypeElement(substitutedType, refData.context)
    reference.replace(typeElement)
  }
}
