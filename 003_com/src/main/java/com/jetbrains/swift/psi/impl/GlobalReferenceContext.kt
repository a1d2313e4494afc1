/*
 * Outermost lookup scope: it offers only the module's own symbol to the processor.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftFile

internal class GlobalReferenceContext(val file: SwiftFile, val module: SwiftModule) : ReferenceContext {
  override fun processMembers(processor: SwiftSymbolProcessor): Boolean {
    // Yields false when the module has no symbol in this project, otherwise the processor's
    // result.
    return module.getSymbol(file.project)?.let { processor.process(it, ResolveState.initial()) } ?: false
  }

  override fun getSurroundingContext(): ReferenceContext? {
    return null
  }
}
