/*
 * Extension properties read project, file and resolve configuration from the state's projectFile
 * and context, and process is the common path by which builders emit a finished symbol.
 */
@file:JvmName("SwiftSymbolBuilderStateKt")

package com.jetbrains.swift.symbols.impl.builder

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.symbols.SwiftSymbol

internal val <T> SwiftSymbolBuilderState<T>.project: Project
  get() = projectFile.project

internal val <T> SwiftSymbolBuilderState<T>.virtualFile: VirtualFile?
  get() = projectFile.virtualFile

internal val <T> SwiftSymbolBuilderState<T>.configuration: OCResolveConfiguration?
  get() = context.configuration

internal fun <T> SwiftSymbolBuilderState<T>.process(symbol: SwiftSymbol) {
  // Registration happens before the sink is called, so a symbol is already known to the reference
  // producer when any consumer receives it.
  typeFactory.referenceFactory.resolvedReferenceProducer.registerSymbol(symbol)
  builder(symbol)
}
