/*
 * Supplies symbol tables for Objective-C files included from a Swift context, with the symbols
 * converted for Swift use. Only the overload taking a VirtualFile and an inclusion context can
 * accept a file. calculateTable builds the Objective-C table under a context re-derived with the
 * OBJ_C language kind, then appends each symbol the converter hands back to a new table whose
 * signature comes from the original Swift context. A missing PSI file, configuration or source
 * table yields an empty table with a default ContextSignature.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiTreeChangeEventImpl
import com.jetbrains.cidr.CidrLog
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCFileType
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.symtable.ContextSignature
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableProvider
import com.jetbrains.cidr.lang.symbols.symtable.OCContextSignatureBuilder
import com.jetbrains.swift.languageKind.SwiftLanguageKind

class SwiftObjcSymbolTableProvider : FileSymbolTableProvider {
  /**
   * The PSI-based and project-based overloads always refuse, so this provider is only ever picked
   * with an inclusion context.
   */
  override fun accepts(file: PsiFile): Boolean = false

  override fun accepts(file: VirtualFile, context: OCInclusionContext): Boolean {
    // Both conditions must hold: a Swift language kind on the context and a file registered as the
    // OC file type.
    return context.languageKind == SwiftLanguageKind &&
           FileTypeManager.getInstance().isFileOfType(file, OCFileType.INSTANCE)
  }

  override fun accepts(file: VirtualFile, project: Project): Boolean = false

  override fun isOutOfCodeBlockChange(event: PsiTreeChangeEventImpl): Boolean = false

  override fun calculateTableUsingPSI(file: PsiFile,
                                      virtualFile: VirtualFile,
                                      context: OCInclusionContext): FileSymbolTable {
    // Logged as an error if reached, yet an empty table is still returned so callers get a usable
    // object.
    CidrLog.LOG.error("Should not be called")
    return emptyTable(virtualFile)
  }

  override fun calculateTable(virtualFile: VirtualFile, context: OCInclusionContext): FileSymbolTable {
    val psiFile = PsiManager.getInstance(context.project).findFile(virtualFile) ?: return emptyTable(virtualFile)
    val configuration = context.configuration ?: return emptyTable(virtualFile)

    // The Objective-C table is computed as OBJ_C, while the builder below keeps the Swift
    // context's language kind, namespace and surrogate flag.
    val ocContext = context.deriveWithLanguageKind(CLanguageKind.OBJ_C)
    val builder = OCContextSignatureBuilder(
      context.languageKind,
      context.currentNamespace,
      context.isSurrogate
    )
    // The builder is attached before the table is computed and built only afterwards, so the
    // result signature is produced after that computation.
    ocContext.setSignatureBuilder(builder)

    val table = FileSymbolTable.forFile(virtualFile, ocContext) ?: return emptyTable(virtualFile)
    val result = FileSymbolTable(virtualFile, builder.build())

    val project = context.project
    val converter = SwiftObjcSymbolsConverterFactory.getInstance().createSymbolConverter(project, psiFile, configuration)
    // The callback returns true for every symbol it receives.
    converter.processTable(table) { s ->
      result.append(s)
      true
    }
    return result
  }

  private fun emptyTable(virtualFile: VirtualFile) = FileSymbolTable(virtualFile, ContextSignature())
}
