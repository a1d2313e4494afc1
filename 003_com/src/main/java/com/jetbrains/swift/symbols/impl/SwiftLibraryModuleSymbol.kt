/*
 * A module symbol subclass that only forwards qualified name, file and project to
 * SwiftModuleSymbolImpl and adds no behaviour.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

class SwiftLibraryModuleSymbol(qualifiedName: QualifiedName, file: VirtualFile, project: Project) : SwiftModuleSymbolImpl(qualifiedName, file, project) {
}
