/*
 * Acts as a global symbol source that holds nothing: every processing method returns true without
 * calling the processor, so a traversal finds no symbols or imports and continues. Its source is
 * the fixed label "<empty>" and its origin is SWIFT.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols.ProcessingContext
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols.SymbolsOrigin
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor

import org.jetbrains.annotations.NonNls

object SwiftEmptyGlobalSymbols : SwiftGlobalSymbols {

  override fun getSource(): @NonNls String = "<empty>"

  override fun process(processor: SwiftSymbolProcessor, context: ProcessingContext): Boolean = true

  override fun processSwiftOnly(processor: SwiftSymbolProcessor, context: ProcessingContext): Boolean = true

  override fun processExportedImports(context: ProcessingContext, processor: Processor<in QualifiedName>): Boolean = true

  override fun processAllImports(context: ProcessingContext, processor: Processor<in QualifiedName>): Boolean = true

  override fun getOrigin(): SymbolsOrigin = SymbolsOrigin.SWIFT
}
