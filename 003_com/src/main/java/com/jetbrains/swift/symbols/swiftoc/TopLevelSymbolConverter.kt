/*
 * Converts one top-level Objective-C symbol into a Swift symbol, building a fresh converting
 * context and resolve context on every call.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal class TopLevelSymbolConverter(
  private val symbol: OCSymbol, private val contextFile: VirtualFile, private val impl: SwiftObjcSymbolsConverterImpl,
  private val swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>
) : (OCSymbol) -> SwiftSymbol? {
  override fun invoke(it: OCSymbol): SwiftSymbol? {
    // The file of the symbol given at construction wins. contextFile is used only when that symbol
    // has no containing file, and the symbol passed to invoke is not consulted here.
    val virtualFile: VirtualFile = symbol.getContainingFile() ?: contextFile
    // Resolution runs against the converter's own file with MSVC extensions switched off.
    val context = OCResolveContext.forPsi(impl.myFile).also { resolveContext -> resolveContext.setMsvcExtensionsCapable(false) }
    val resolveContext = context
    return impl.ConvertingContext(swiftGlobalSymbolsProcessor, virtualFile, resolveContext, null, null).convertTopLevel(it)
  }
}
