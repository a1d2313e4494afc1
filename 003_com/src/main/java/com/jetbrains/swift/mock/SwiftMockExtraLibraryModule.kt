/*
 * Names a library module directly by its qualified name and file list; its symbol is built on the
 * first file, so the list must not be empty.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModule
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftLibraryModuleSymbol

class SwiftMockExtraLibraryModule(override val name: QualifiedName,
                                  override val files: List<VirtualFile>) : SwiftLibraryModule {
  init {
    // Checked only with JVM assertions on; otherwise an empty list fails later, at the first()
    // call in getSymbol.
    assert(files.isNotEmpty())
  }

  override fun getSymbol(project: Project): SwiftModuleSymbol {
    return SwiftLibraryModuleSymbol(name, files.first(), project)
  }
}
