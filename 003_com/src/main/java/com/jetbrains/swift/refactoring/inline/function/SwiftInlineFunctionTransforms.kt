/*
 * Drives the whole transform pass over an inlined function body. Its constructor first lets every
 * transform record reference data from the original subject. createTransformedDeclaration then
 * copies the original and visits every reference expression and reference type in the copy,
 * offering each to every transform for matching. Only after all matching does it run each
 * transform's rewrite, then the non-resolving edits.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement

internal class SwiftInlineFunctionTransforms(
  private val originalSubject: SwiftInlineFunctionSubject,
  private val referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>,
  vararg transforms: SwiftInlineFunctionTransform
) {
  private val transforms: Array<out SwiftInlineFunctionTransform>

  /**
   * Offsets are recorded from the untouched original once, before any copy is made, so every later
   * copy is matched against the same data.
   */
  init {
    for (transformation in transforms) {
      transformation.collectRelativeOffsets(originalSubject, referencesSymbolsByTextRanges)
    }
    this.transforms = transforms
  }

  internal fun createTransformedDeclaration(
    refData: SwiftInlineFunctionReferenceData,
    renamings: SwiftInlineFunctionRenamings
  ): SwiftInlineFunctionSubject = resolvingTransform(originalSubject.copied(), refData, renamings)
    .nonResolvingTransform(refData, renamings)

  private fun resolvingTransform(
    subject: SwiftInlineFunctionSubject,
    refData: SwiftInlineFunctionReferenceData,
    renamings: SwiftInlineFunctionRenamings
  ): SwiftInlineFunctionSubject = subject.apply {
    controlFlowOwner.accept(object : SwiftRecursiveVisitor() {
      override fun visitReferenceExpression(o: SwiftReferenceExpression) {
        transforms.forEach { it.collectCopyReference(o, subject) }
        // Descends into child expressions so nested references are matched too.
        super.visitReferenceExpression(o)
      }

      override fun visitReferenceTypeElement(o: SwiftReferenceTypeElement) {
        // Array and dictionary types are not matched themselves; only their key and value types
        // are, when those are reference types. Other reference types are matched without visiting
        // their children.
        if (o is SwiftArrayDictionaryTypeElement) {
          (o.keyTypeElement as? SwiftReferenceTypeElement)?.let { visitReferenceTypeElement(it) }
          (o.valueTypeElement as? SwiftReferenceTypeElement)?.let { visitReferenceTypeElement(it) }
        }
        else {
          transforms.forEach { it.collectCopyReference(o, subject) }
        }
      }
    })
    // Runs only after the visitor finishes, so no rewrite shifts offsets while references are
    // still being matched.
    transforms.forEach { it.transform(refData, renamings) }
  }
}
