/*
 * Variant of the sequence-collecting macro that offers only symbols whose types inherit the
 * concurrency async sequence protocol.
 */
package com.jetbrains.swift.editor.liveTemplates

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames

class SwiftCollectAsyncSequencesVariableMacro : SwiftCollectSequencesVariableMacro() {
  override fun getName() = "collectAsyncSequences"

  override fun getSequenceProtocol() = SwiftCommonClassNames.concurrencyAsyncSequence
}
