package com.jetbrains.swift.symbols

import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider
import com.intellij.psi.impl.source.PsiFileImpl
import com.jetbrains.cidr.lang.OCFileType

/**
 * The PSI of a [SwiftBridgeVirtualFile]: an Objective-C header with no text of its own. Its symbol table is made by
 * SwiftBridgeSymbolTableProvider from the bridge target (includes of the bridging headers and module files), not
 * parsed.
 */
class SwiftBridgePsiFile(viewProvider: FileViewProvider) : PsiFileImpl(viewProvider) {
  override fun getFileType(): FileType = OCFileType.INSTANCE

  override fun toString(): String = "SwiftBridgePsiFile:$name"
}
