/*
 * Registers a CatBoost ranking model for Swift completion, built from the "swift_features" and
 * "swift_model" names, disabled by default.
 */
package com.jetbrains.swift.completion.ml

import com.intellij.internal.ml.catboost.CatBoostJarCompletionModelProvider
import com.intellij.lang.Language
import com.jetbrains.swift.SwiftBundle

class SwiftMLRankingProvider : CatBoostJarCompletionModelProvider(
  SwiftBundle.message("swift.name"),
  "swift_features",
  "swift_model"
) {
  /**
   * The id comparison ignores case, so "swift" also matches.
   */
  override fun isLanguageSupported(language: Language): Boolean = language.id.equals("Swift", true)

  override fun isEnabledByDefault(): Boolean = false
}
