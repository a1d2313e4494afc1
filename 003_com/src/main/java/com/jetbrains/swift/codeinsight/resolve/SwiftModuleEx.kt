/*
 * Builds a module's global symbols by feeding each Swift file's symbol table, found through the
 * file's inclusion context, to one shared processor, then compacting the result.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.psi.types.SwiftPlace

fun SwiftModule.buildCache() : SwiftGlobalSymbols {
  val project = configuration.project

  val result = SwiftGlobalSymbolsImpl(this)
  val processor = SwiftGlobalSymbolsImpl.SymbolProcessor(result, SwiftPlace.of(project))

  val psiManager = PsiManager.getInstance(project)
  for (file in files) {
    // Files of other types, and files without a PSI file, are skipped.
    if (file.fileType != SwiftFileType) {
      continue
    }

    val psiFile = psiManager.findFile(file) ?: continue
    val context = SwiftResolveUtil.getInclusionContext(psiFile, configuration)
    val table = FileSymbolTable.forFile(file, context)
    // A missing table is logged as an error, and the build goes on.
    if (table == null) {
      OCLog.LOG.error("No table for file: ${file.path}")
      continue
    }

    table.processFile(processor)
  }

  result.compact()

  return result
}
