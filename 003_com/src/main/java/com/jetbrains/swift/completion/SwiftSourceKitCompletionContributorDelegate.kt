/*
 * Lets the SourceKit contributor run the other completion contributors through a replaceable
 * object, which the companion's test hooks can swap.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet

interface SwiftSourceKitCompletionContributorDelegate {
  fun runRemainingContributors(
    parameters: CompletionParameters,
    result: CompletionResultSet,
    uniqueResultsCollector: SwiftUniqueCompletionResultsCollector
  )
}
