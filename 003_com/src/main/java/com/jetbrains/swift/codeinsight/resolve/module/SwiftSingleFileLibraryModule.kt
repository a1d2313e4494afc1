/*
 * Wraps a single interface file as a library module, with that file as its whole file list and a
 * module symbol built on demand from the name, that file and the project.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftLibraryModuleSymbol

/** A library module whose interface is one file (a module read without groups). */
class SwiftSingleFileLibraryModule(override val name: QualifiedName, val file: VirtualFile) : SwiftLibraryModule {
  override val files: List<VirtualFile> = listOf(file)

  /**
   * Builds a new symbol on every call instead of keeping one.
   */
  override fun getSymbol(project: Project): SwiftModuleSymbol = SwiftLibraryModuleSymbol(name, file, project)

  override fun toString(): String = "SwiftSingleFileLibraryModule(name=$name)"
}
