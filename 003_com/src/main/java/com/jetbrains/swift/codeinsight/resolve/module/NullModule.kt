package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.symbols.SwiftModuleSymbol

/**
 * Placeholder module; every member throws UnsupportedOperationException, so it must never be
 * queried.
 */
internal object NullModule : SwiftModule {
  override fun getName(): QualifiedName = throw UnsupportedOperationException()
  override fun getFiles(): List<VirtualFile> = throw UnsupportedOperationException()
  override fun getSymbol(project: Project): SwiftModuleSymbol = throw UnsupportedOperationException()
}
