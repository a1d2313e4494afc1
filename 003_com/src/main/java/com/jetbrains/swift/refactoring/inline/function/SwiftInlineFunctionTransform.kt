/*
 * Rewrites references inside a copied function body so the copy can be inlined, pairing each
 * copied reference with data gathered from the original body. A subclass's collectRelativeOffsets
 * calls addOriginalRelativeOffset on the original subject, which keys the data by each reference's
 * range relative to the subject start. collectCopyReference then looks up references in the copy
 * by the same relative range. Finally transform hands each matched pair to doTransform. The three
 * steps must run in that order, and the copy must not be edited before matching, or relative
 * ranges stop lining up.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.psi.SwiftReferenceElement

internal abstract class SwiftInlineFunctionTransform {
  /**
   * Matched pairs from the copy, in visit order. Entries are only ever added.
   */
  private val copyCollectedRefsData = mutableListOf<Pair<SwiftReferenceElement<*>, SwiftInlineFunctionCollectedReferenceData>>()
  /**
   * Data for original references, keyed by range relative to the original subject's start.
   */
  private val originalCollectedRefsByOffset = mutableMapOf<TextRange, SwiftInlineFunctionCollectedReferenceData>()

  abstract fun collectRelativeOffsets(
    originalSubject: SwiftInlineFunctionSubject,
    referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>
  )

  protected abstract fun doTransform(
    reference: SwiftReferenceElement<*>,
    collectedRefData: SwiftInlineFunctionCollectedReferenceData,
    refData: SwiftInlineFunctionReferenceData,
    renamings: SwiftInlineFunctionRenamings
  )

  /**
   * By default a reference is rewritten only when the declaration itself is being modified.
   */
  protected open fun isTransformAllowed(
    reference: SwiftReferenceElement<*>,
    collectedRefData: SwiftInlineFunctionCollectedReferenceData,
    refData: SwiftInlineFunctionReferenceData,
    renamings: SwiftInlineFunctionRenamings
  ): Boolean = refData.modifyDeclaration

  fun transform(refData: SwiftInlineFunctionReferenceData, renamings: SwiftInlineFunctionRenamings) {
    for ((reference, symbol) in copyCollectedRefsData) {
      // Earlier rewrites on the same copy can replace PSI that held a recorded reference, so
      // invalid references are skipped.
      if (reference.isValid && isTransformAllowed(reference, symbol, refData, renamings)) {
        doTransform(reference, symbol, refData, renamings)
      }
    }
  }

  // Matches a reference in the copied subject to the original one by its offset relative to the subject
  fun collectCopyReference(reference: SwiftReferenceElement<*>, contextSubject: SwiftInlineFunctionSubject) {
    // A reference starting before the subject cannot be expressed as a non-negative offset from
    // it. Example: a subject at 500 and a reference at [520,525) give [20,25), matching an
    // original reference at [120,125) in a subject at 100.
    if (reference.textOffset < contextSubject.textOffset) return
    val range = reference.textRange.shiftLeft(contextSubject.textOffset)
    val data = originalCollectedRefsByOffset[range] ?: return
    copyCollectedRefsData.add(reference to data)
  }

  protected fun addOriginalRelativeOffset(
    reference: SwiftReferenceElement<*>,
    contextSubject: SwiftInlineFunctionSubject,
    referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>
  ) {
    // Uses the same relative-range rule as collectCopyReference, so both sides produce equal keys
    // for corresponding references.
    if (reference.textOffset < contextSubject.textOffset) return
    val range = reference.textRange.shiftLeft(contextSubject.textOffset)
    val data = referencesSymbolsByTextRanges[range] ?: return
    originalCollectedRefsByOffset[range] = data
  }
}
