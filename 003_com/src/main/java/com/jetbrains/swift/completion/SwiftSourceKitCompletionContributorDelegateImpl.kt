/*
 * Runs the contributors after the current one. Each of their lookup elements is recorded in the
 * uniqueness collector before the result is passed on, so SourceKit items can later be checked
 * against them.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet

internal class SwiftSourceKitCompletionContributorDelegateImpl : SwiftSourceKitCompletionContributorDelegate {
  override fun runRemainingContributors(
    parameters: CompletionParameters,
    result: CompletionResultSet,
    uniqueResultsCollector: SwiftUniqueCompletionResultsCollector
  ) {
    result.runRemainingContributors(parameters) {
      val lookupElement = it.lookupElement
      uniqueResultsCollector.addNativeLookup(lookupElement)
      result.passResult(it)
    }
  }
}
