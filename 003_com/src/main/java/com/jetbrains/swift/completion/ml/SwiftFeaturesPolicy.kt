/*
 * Turns on the n-gram model for Swift completion ranking features.
 */
package com.jetbrains.swift.completion.ml

import com.intellij.completion.ml.features.CompletionFeaturesPolicy

class SwiftFeaturesPolicy : CompletionFeaturesPolicy {

  override fun useNgramModel(): Boolean = true

}
