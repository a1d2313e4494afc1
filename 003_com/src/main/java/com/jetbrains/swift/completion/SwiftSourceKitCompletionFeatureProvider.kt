package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import org.jetbrains.annotations.NonNls

/**
 * ML completion support class.
 * Provides a feature named is_sourcekit based on whether lookup element was received from SourceKit or not.
 */
class SwiftSourceKitCompletionFeatureProvider : ElementFeatureProvider {
  @NonNls
  override fun getName(): String = "sourcekit"

  /**
   * Exactly one binary feature per element, true only for SourceKit items.
   */
  override fun calculateFeatures(element: LookupElement,
                                 location: CompletionLocation,
                                 contextFeatures: ContextFeatures): MutableMap<String, MLFeatureValue> = mutableMapOf(
      "is_sourcekit" to MLFeatureValue.binary(element.isSourceKitElement())
  )
}

/**
 * `as` also looks through decorators, so wrapped SourceKit elements still count.
 */
internal fun LookupElement.isSourceKitElement() = `as`(SwiftSourceKitCompletionLookupElement::class.java) != null
