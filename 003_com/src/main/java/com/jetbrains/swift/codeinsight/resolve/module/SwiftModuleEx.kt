/*
 * Builds a module's global symbol cache from the symbol tables of its Swift files. The
 * swiftSources property keeps only the module's files whose type is the Swift file type.
 * buildCache resolves each of those files to a PsiFile, looks up its FileSymbolTable for the given
 * configuration, and feeds each table's symbols to the processor supplied by fillGlobalSymbols. A
 * module with no files gets SwiftGlobalSymbols.empty() without any PSI or registry lookups.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbolsImpl
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.psi.types.SwiftPlace

fun SwiftModule.buildCache(configuration: OCResolveConfiguration): SwiftGlobalSymbols {
  // The early return skips creating the PSI manager and the fill call when there is nothing to
  // scan.
  if (files.isEmpty()) {
    return SwiftGlobalSymbols.empty()
  }
  val project: Project = configuration.project
  return SwiftGlobalSymbolsImpl.fillGlobalSymbols(source = this, context = SwiftPlace.of(project)) { processor: Processor<OCSymbol> ->
    // Feed the symbols of every Swift source file that has a symbol table to the processor
    val psiManager = PsiManager.getInstance(configuration.project)
    // The sequence is lazy, so files are resolved one at a time as tables are processed; files
    // with no PsiFile or no table are dropped silently by mapNotNull.
    swiftSources
      .mapNotNull(psiManager::findFile)
      .mapNotNull { findTable(it, configuration) }
      .forEach { table ->
        table.processFile(processor)
      }
  }
}

private fun findTable(file: PsiFile, configuration: OCResolveConfiguration): FileSymbolTable? {
  val context: OCInclusionContext = SwiftResolveUtil.getInclusionContext(file, configuration)
  val table = FileSymbolTable.forFile(file, context)
  // A missing table is logged as an error only when shouldBuildTables() returns false; null is
  // returned in both cases, so the caller skips the file.
  if (table == null && !FileSymbolTablesCache.shouldBuildTables()) {
    OCLog.LOG.error("No table for file: " + file.virtualFile.getPath())
  }
  return table
}

fun SwiftModule.isEmpty(): Boolean {
  return files.isEmpty()
}

val SwiftSourceModule.project: Project
  get() {
    return configuration.project
  }

fun SwiftModule.isSourceModule(): Boolean {
  return this is SwiftSourceModule
}

val SwiftModule.swiftSources: Sequence<VirtualFile>
  get() {
    val files = files
    if (files.isEmpty()) return emptySequence()

    val fileTypeRegistry = FileTypeRegistry.getInstance()
    // The filter is lazy and runs again each time the returned sequence is iterated.
    return files.asSequence().filter { file -> fileTypeRegistry.isFileOfType(file, SwiftFileType.INSTANCE) }
  }
