/*
 * Describes a Swift module by its qualified name, its files and a per-project symbol lookup.
 * Building the module cache defaults to buildCache with the given configuration.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.symbols.SwiftModuleSymbol

interface SwiftModule {
  val name: QualifiedName
  val files: List<VirtualFile>

  fun getSymbol(project: Project): SwiftModuleSymbol?
  fun buildModuleCache(configuration: OCResolveConfiguration): SwiftGlobalSymbols = buildCache(configuration)
}
