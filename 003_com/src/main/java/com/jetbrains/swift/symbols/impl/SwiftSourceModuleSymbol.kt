/*
 * A module symbol that always reports itself as synthetic. It is built either from an explicit
 * file and project or from a resolve configuration.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SourcekitModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModuleFile

open class SwiftSourceModuleSymbol : SwiftModuleSymbolImpl {
  constructor(qualifiedName: QualifiedName, file: VirtualFile, project: Project) :
      super(qualifiedName, file, project)

  /**
   * The configuration and module name make a SourcekitModuleId, which is wrapped as the module
   * file. The project comes from the configuration.
   */
  constructor(qualifiedName: QualifiedName, configuration: OCResolveConfiguration) :
      this(qualifiedName, SwiftSourceModuleFile(SourcekitModuleId(configuration, qualifiedName)), configuration.project)

  override fun isSynthetic() = true
}
