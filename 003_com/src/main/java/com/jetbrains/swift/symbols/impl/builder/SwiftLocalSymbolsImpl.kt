/*
 * Looks up locally declared Swift symbols by the processor's name in a multimap. If the processor
 * accepts local variables, it then lets processSyntheticPropertyWrapperSymbols run extra passes
 * through the same lookup.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.resolve.OCResolveUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftLocalSymbols
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.resolve.processSyntheticPropertyWrapperSymbols

class SwiftLocalSymbolsImpl(private val symbolsMap: MostlySingularMultiMap<String, SwiftSymbol>) : SwiftLocalSymbols {
  override fun process(processor: SwiftSymbolProcessor): Boolean {
    // The && short-circuits, so a false from the plain lookup skips the synthetic pass and is
    // returned as is.
    return processSymbols(processor) && processSyntheticPropertyWrappers(processor)
  }

  private fun processSyntheticPropertyWrappers(processor: SwiftSymbolProcessor): Boolean {
    // A processor that does not accept local variables skips the synthetic pass and gets true.
    return !processor.acceptsKind(SwiftDeclarationKind.localVariable) ||
           processSyntheticPropertyWrapperSymbols(processor, ::processSymbols)
  }

  private fun processSymbols(processor: SwiftSymbolProcessor): Boolean {
    return OCResolveUtil.processMap(processor, processor.name, symbolsMap)
  }
}
