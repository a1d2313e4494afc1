/*
 * Library module built from several files, stored in an array and exposed as a list; its symbol is
 * built around one chosen root file. The init check reports an assertion failure for fewer than
 * two files.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftLibraryModuleSymbol
import com.intellij.openapi.project.Project

class SwiftLibraryModuleImpl(override val name: QualifiedName, private val _files: Array<VirtualFile>) : SwiftLibraryModule {
  init {
    OCLog.LOG.assertTrue(_files.size > 1)
  }

  /**
   * For module Foo with files Bar.swift and Foo.swiftmodule, the root is Foo.swiftmodule. With no
   * name match, the first file is used.
   */
  override fun getSymbol(project: Project): SwiftModuleSymbol = SwiftLibraryModuleSymbol(name, getRootFile(), project)

  /**
   * A list view over the array, not a copy.
   */
  override val files: List<VirtualFile> get() = _files.asList()

  // Prefer the file named after the module, otherwise fall back to the first one
  private fun getRootFile(): VirtualFile =
    _files.singleOrNull()
    ?: _files.firstOrNull { name.equalsToString(FileUtilRt.getNameWithoutExtension(it.name)) }
    ?: _files.first()

  override fun toString() = "SwiftLibraryModuleImpl(name=$name)"
}
