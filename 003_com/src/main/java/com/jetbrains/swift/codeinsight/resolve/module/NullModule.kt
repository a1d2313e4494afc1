/*
 * Singleton SwiftModule that carries no data: reading its name or files, or asking for its symbol,
 * throws UnsupportedOperationException.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.symbols.SwiftModuleSymbol

internal object NullModule : SwiftModule {
  override val name: QualifiedName get() = throw UnsupportedOperationException()
  override val files: List<VirtualFile> get() = throw UnsupportedOperationException()
  override fun getSymbol(project: Project): SwiftModuleSymbol = throw UnsupportedOperationException()
}
