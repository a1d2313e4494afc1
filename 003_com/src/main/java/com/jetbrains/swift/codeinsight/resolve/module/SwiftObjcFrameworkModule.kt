/*
 * Presents an Apple framework as a Swift library module. Its name is the framework name, and its
 * header files come from walking the module map under that name. Its symbols come from Xcode
 * bridging. A module symbol exists only when the framework has a main module-map file.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapWalker
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftLibraryModuleSymbol

class SwiftObjcFrameworkModule(
  private val framework: AppleFramework,
  private val configuration: OCResolveConfiguration,
): SwiftLibraryModule {
  /**
   * This is resolved once, at construction; when it is null, getSymbol returns null.
   */
  private val myFile: VirtualFile? = ModuleMapUtil.getMainFile(framework)

  /**
   * This is computed on first access and then reused. The walk uses the constructor's
   * configuration, not the configuration that is later passed to buildModuleCache.
   */
  override val files: List<VirtualFile> by lazy {
    mutableListOf<VirtualFile>().also { result ->
      ModuleMapWalker(configuration, false, false, false, false) {
        result.addAll(it.includeHeaders)
        true
      }.walk(name)
    }
  }

  override fun getSymbol(project: Project): SwiftModuleSymbol? {
    return myFile?.let {
      SwiftLibraryModuleSymbol(name, it, framework.project)
    }
  }

  override val name: QualifiedName
    get() = QualifiedName.of(framework.name)

  override fun buildModuleCache(configuration: OCResolveConfiguration): SwiftGlobalSymbols =
    buildBridgingSymbolsForXcode(configuration).symbols
}
