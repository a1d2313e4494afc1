/*
 * Wraps another global symbols source and exposes only its extension declarations. process and
 * processSwiftOnly first ask the processor whether it accepts the extension kind. If it does not,
 * they return true without touching the source. If it does, they forward to the matching method on
 * the source, with the processor restricted to extension declarations. Imports are never reported,
 * since both import methods return true at once.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols.ProcessingContext
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols.SymbolsOrigin
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftGlobalExtensionSymbols(private val source: SwiftGlobalSymbols) : SwiftGlobalSymbols {
  /**
   * The source here is the wrapped symbols object itself, not a text label.
   */
  override fun getSource(): SwiftGlobalSymbols = source

  override fun process(processor: SwiftSymbolProcessor, context: ProcessingContext): Boolean {
    if (!processor.acceptsKind(SwiftDeclarationKind.extensionDeclaration)) return true
    return source.process(restrict(processor), context)
  }

  override fun processSwiftOnly(processor: SwiftSymbolProcessor, context: ProcessingContext): Boolean {
    if (!processor.acceptsKind(SwiftDeclarationKind.extensionDeclaration)) return true
    return source.processSwiftOnly(restrict(processor), context)
  }

  override fun processExportedImports(context: ProcessingContext, processor: Processor<in QualifiedName>): Boolean = true

  override fun processAllImports(context: ProcessingContext, processor: Processor<in QualifiedName>): Boolean = true

  override fun getOrigin(): SymbolsOrigin = SwiftGlobalSymbols.SymbolsOrigin.SWIFT

  /**
   * The delegating processor is given only the extension declaration kind, so the source's other
   * declarations do not reach the caller's processor.
   */
  private fun restrict(delegate: SwiftSymbolProcessor): SwiftSymbolProcessor {
    return SwiftDelegatingProcessor<SwiftSymbol>(delegate, SwiftDeclarationKind.extensionDeclaration.asEnumSet())
  }
}
