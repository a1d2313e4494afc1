/*
 * Builds symbol tables for Swift bridge files from virtual include symbols only. calculateTable
 * first builds a context signature. It then appends one include for each bridging header and each
 * file of the bridge file's target module, followed by whichever of a fixed list of system headers
 * resolve under the current configuration. A missing configuration or target module leaves the
 * table empty, and the PSI-based path only logs an error.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiTreeChangeEventImpl
import com.jetbrains.cidr.CidrLog
import com.jetbrains.cidr.lang.OCIncludeHelpers
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol
import com.jetbrains.cidr.lang.symbols.symtable.ContextSignature
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableProvider
import com.jetbrains.cidr.lang.symbols.symtable.OCContextSignatureBuilder
import com.jetbrains.swift.symbols.SwiftBridgePsiFile
import com.jetbrains.swift.symbols.SwiftBridgeVirtualFile

class SwiftBridgeSymbolTableProvider : FileSymbolTableProvider {
  /**
   * Each entry is resolved against the bridge file through OCIncludeHelpers; entries that do not
   * resolve are skipped without any log.
   */
  private val predefinedImports = arrayOf(
    "objc/NSObject.h",
    "stdint.h",
    "stddef.h",
    "stdbool.h",
    "uchar.h"
  )

  override fun accepts(file: PsiFile): Boolean = file is SwiftBridgePsiFile

  override fun accepts(file: VirtualFile, project: Project): Boolean = file is SwiftBridgeVirtualFile

  override fun accepts(file: VirtualFile, context: OCInclusionContext): Boolean = accepts(file, context.project)

  override fun isOutOfCodeBlockChange(event: PsiTreeChangeEventImpl): Boolean = false

  override fun calculateTableUsingPSI(file: PsiFile, virtualFile: VirtualFile, context: OCInclusionContext): FileSymbolTable {
    // Bridge files are only meant to go through calculateTable; this path logs an error but still
    // returns an empty table with a default signature.
    CidrLog.LOG.error("should not be called for this file: ${file.name}")
    return FileSymbolTable(virtualFile, ContextSignature())
  }

  override fun calculateTable(virtualFile: VirtualFile, context: OCInclusionContext): FileSymbolTable {
    val signature = OCContextSignatureBuilder(context.languageKind, context.currentNamespace, context.isSurrogate).build()
    val table = FileSymbolTable(virtualFile, signature)

    // A file of the wrong type is logged, and the empty table with the computed signature is
    // returned instead of throwing.
    if (virtualFile !is SwiftBridgeVirtualFile) {
      OCLog.LOG.error("virtualFile is not SwiftBridgeVirtualFile")
      return table
    }

    // With no configuration, or no target module for it, nothing is appended and the empty table
    // is returned as a valid result.
    val configuration = context.configuration ?: return table
    val targetModule = virtualFile.target.getTargetModule(configuration) ?: return table

    (sequenceOf(targetModule.bridgingHeaders, targetModule.files)
      .flatten().map { newInclude(target = it, virtualFile = virtualFile) })
      .forEach(table::append)

    val project = context.project
    val rootAndConfiguration = OCResolveRootAndConfiguration(configuration, context.languageKind, virtualFile)
    // This runs after the module includes, so the table lists bridging headers first, then module
    // files, then the resolved predefined headers.
    for (predefinedImport in predefinedImports) {
      val path = OCIncludeSymbol.IncludePath(predefinedImport, true)
      val file = OCIncludeHelpers.resolveIncludedFile(rootAndConfiguration, virtualFile, path, project) ?: continue
      val include = newInclude(virtualFile, file, path)
      table.append(include)
    }

    return table
  }

  /**
   * Uses the target's own path as the include path, so these includes need no resolution step.
   */
  private fun newInclude(target: VirtualFile, virtualFile: VirtualFile): OCIncludeSymbol {
    val path = OCIncludeSymbol.IncludePath(target.path, true)
    return newInclude(virtualFile, target, path)
  }

  /**
   * Every include gets the same fixed flags: quoted, not an import, virtual, shift 0, language 0
   * and no application; only the containing file, target and path vary.
   */
  private fun newInclude(virtualFile: VirtualFile, target: VirtualFile, path: OCIncludeSymbol.IncludePath): OCIncludeSymbol =
    OCIncludeSymbol(
      containingFile = virtualFile,
      shiftInContainingFile = 0,
      targetFile = target,
      includePath = path,
      isQuoted = true,
      isImport = false,
      language = 0,
      application = null,
      vitural = true
    )
}
