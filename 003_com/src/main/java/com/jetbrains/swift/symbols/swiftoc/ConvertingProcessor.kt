/*
 * Converts each incoming Objective-C symbol, through the converter's cache, into a Swift symbol
 * and forwards top-level results to a downstream Swift processor. Macros, possible module imports
 * and containing extensions are also offered to that processor.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.ocswift.OCSwiftSymbol

internal class ConvertingProcessor(
  private val impl: SwiftObjcSymbolsConverterImpl,
  private val contextFile: VirtualFile,
  private val swiftGlobalSymbolsProcessor: Processor<SwiftSymbol>,
) : Processor<OCSymbol> {
  override fun process(symbol: OCSymbol): Boolean {
    // Symbols already of OCSwiftSymbol kind are skipped and iteration continues.
    if (symbol is OCSwiftSymbol) return true
    val swiftSymbol = impl.cache(symbol) {
      impl.ConvertingContext(
        swiftGlobalSymbolsProcessor,
        symbol.containingFile ?: contextFile, OCResolveContext.forPsi(impl.myFile).apply { isMsvcExtensionsCapable = false }, null, null
      ).convertTopLevel(it)
    }
    impl.preserveMacro(symbol, swiftGlobalSymbolsProcessor)
    impl.processPossibleModuleImport(symbol, swiftGlobalSymbolsProcessor)
    impl.processContainingExtensionIfNeeded(swiftSymbol, swiftGlobalSymbolsProcessor)
    // Members with a containing type are not forwarded, and the downstream result decides whether
    // iteration continues.
    if (swiftSymbol != null && (swiftSymbol !is SwiftMemberSymbol || swiftSymbol.containingTypeSymbol == null)) {
      return swiftGlobalSymbolsProcessor.process(swiftSymbol)
    }
    return true
  }
}
