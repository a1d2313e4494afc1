/*
 * Builds C-side symbol tables for Swift files included from a C-family context by computing the
 * file's Swift symbol table and converting each symbol through OCSwiftSymbolBuilder. Only the
 * VirtualFile-plus-inclusion-context accepts overload can return true; the PSI path and
 * out-of-code-block handling are switched off. The Swift table is computed under a Swift-kind copy
 * of the context that carries a signature builder seeded from the original C context.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiTreeChangeEventImpl
import com.jetbrains.cidr.CidrLog
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.symtable.ContextSignature
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableProvider
import com.jetbrains.cidr.lang.symbols.symtable.OCContextSignatureBuilder
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.languageKind.SwiftLanguageKind

class OCSwiftSymbolTableProvider : FileSymbolTableProvider {
  override fun accepts(file: PsiFile): Boolean {
    return false
  }

  /**
   * True only when the including context is a C language kind and the file is of the Swift file
   * type.
   */
  override fun accepts(file: VirtualFile, context: OCInclusionContext): Boolean =
    context.languageKind is CLanguageKind && FileTypeManager.getInstance().isFileOfType(file, SwiftFileType.INSTANCE)

  override fun accepts(file: VirtualFile, project: Project): Boolean =
    false

  override fun isOutOfCodeBlockChange(event: PsiTreeChangeEventImpl): Boolean = false

  override fun calculateTableUsingPSI(file: PsiFile, virtualFile: VirtualFile, context: OCInclusionContext): FileSymbolTable {
    CidrLog.LOG.error("Should not be called")
    return emptyTable(virtualFile)
  }

  override fun calculateTable(virtualFile: VirtualFile, context: OCInclusionContext): FileSymbolTable {
    val swiftContext = context.deriveWithLanguageKind(SwiftLanguageKind)

    val contextSignatureBuilder = OCContextSignatureBuilder(context.languageKind, context.currentNamespace, context.isSurrogate)
    // The builder is attached before FileSymbolTable.forFile runs and is built only afterwards, so
    // the result's signature is produced after the Swift computation has used it.
    swiftContext.signatureBuilder = contextSignatureBuilder

    // When no Swift table is available, an empty table with a default ContextSignature is
    // returned.
    val swiftTable = FileSymbolTable.forFile(virtualFile, swiftContext) ?: return emptyTable(virtualFile)

    val result = FileSymbolTable(virtualFile, contextSignatureBuilder.build())

    // Each converted symbol is appended to result through this callback, so result fills as the
    // loop below runs.
    val builder = OCSwiftSymbolBuilder(context.project, virtualFile, context) { result.append(it) }

    for (symbol in swiftTable.contents) {
      builder.process(symbol)
    }

    return result
  }

  private fun emptyTable(virtualFile: VirtualFile): FileSymbolTable {
    return FileSymbolTable(virtualFile, ContextSignature())
  }
}
