/*
 * Presents a module's Swift symbols and its bridged symbols as one set. Full processing gives the
 * processor the Swift half first and reaches the bridged half only if the Swift pass did not stop.
 * Every symbol walk first calls context.visit with this object; when visit returns false, the walk
 * reports success without touching either half.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.util.Processor
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols.ProcessingContext
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols.SymbolsOrigin
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor

/**
 * The global symbols of a source module that has bridged Objective-C headers: its Swift symbols first, then the
 * bridged ones. Swift-only processing leaves the bridged half out.
 */
class SwiftAndBridgedSymbols(
  val swiftSymbols: SwiftGlobalSymbols,
  val bridgedSymbols: SwiftGlobalSymbols,
  private val module: SwiftModule,
) : SwiftGlobalSymbols {
  /**
   * Because of short-circuiting, a false from the Swift half skips the bridged half, and that
   * false is returned.
   */
  override fun process(processor: SwiftSymbolProcessor, context: ProcessingContext): Boolean =
    !context.visit(this) || swiftSymbols.process(processor, context) && bridgedSymbols.process(processor, context)

  override fun processSwiftOnly(processor: SwiftSymbolProcessor, context: ProcessingContext): Boolean =
    !context.visit(this) || swiftSymbols.processSwiftOnly(processor, context)

  /**
   * The import walks skip the visit check and go through both halves, Swift first, stopping at the
   * first false.
   */
  override fun processExportedImports(context: ProcessingContext, processor: Processor<in QualifiedName>): Boolean =
    swiftSymbols.processExportedImports(context, processor) && bridgedSymbols.processExportedImports(context, processor)

  override fun processAllImports(context: ProcessingContext, processor: Processor<in QualifiedName>): Boolean =
    swiftSymbols.processAllImports(context, processor) && bridgedSymbols.processAllImports(context, processor)

  /**
   * The origin is reported as Swift even though the bridged half is part of this set.
   */
  override fun getOrigin(): SymbolsOrigin = SymbolsOrigin.SWIFT

  /**
   * The source is the module, whose name is also what toString prints.
   */
  override fun getSource(): Any = module

  override fun toString(): String = "SwiftAndBridgedSymbols(${module.name})"
}
