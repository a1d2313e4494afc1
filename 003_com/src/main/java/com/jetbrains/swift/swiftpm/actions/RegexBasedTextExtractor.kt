/*
 * Collects every regex match from each chunk of process output into the matches list, after
 * trimming trailing whitespace; events with null text add nothing.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.util.Key

open class RegexBasedTextExtractor(val regex: Regex) : ProcessListener {
  val matches: MutableList<MatchResult> = mutableListOf()

  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    event.text?.let {
      matches += regex.findAll(it.trimEnd())
    }
  }
}
