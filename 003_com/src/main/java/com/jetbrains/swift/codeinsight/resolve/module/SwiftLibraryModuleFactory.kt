/*
 * Chooses a library module implementation from how many files were found for a module name.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

object SwiftLibraryModuleFactory {
  fun createLibraryModule(name: QualifiedName, files: List<VirtualFile>): SwiftLibraryModule? = when (files.size) {
    // An empty list gives null, one file gives the single-file module, and two or more go to
    // SwiftLibraryModuleImpl, which expects more than one.
    0 -> null
    1 -> SwiftSingleFileLibraryModule(name, files.first())
    else -> SwiftLibraryModuleImpl(name, files.toTypedArray())
  }
}
