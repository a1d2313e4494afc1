/*
 * Feeds the processor the global symbols from the symbol cache of the file that contains the
 * processor's place, or only the Swift ones if asked.
 */
@file:JvmName("SwiftGlobalResolve")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.fileCache.SwiftFileSymbolCache
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.types.SwiftPlace

/**
 * JvmOverloads gives Java callers a one-argument form with processSwiftOnly false.
 */
@JvmOverloads
fun processGlobal(processor: SwiftSymbolProcessor, processSwiftOnly: Boolean = false): Boolean {
  val context: SwiftPlace = processor.place
  // A default project, or a place outside any file, returns true with no symbols processed.
  val project = context.project.takeUnless { it.isDefault } ?: return true
  val file = context.findFile() ?: return true
  val cache = SwiftFileSymbolCache.getInstance(project).getCache(file)
  // A fresh context on each call, so no processing state carries over between calls.
  val processingContext = SwiftGlobalSymbols.ProcessingContext()
  return if (processSwiftOnly) {
    cache.processSwiftOnly(processor, processingContext)
  } else {
    cache.process(processor, processingContext)
  }
}
