/*
 * Presents a module declared in a module map as a Swift source module with no Swift files: its
 * only content is the headers of the module and of all its submodules, bridged into Swift.
 * Instances are made through create, and equality goes by configuration and module name, so two
 * module map symbols with the same name in one configuration count as the same module.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.modulemap

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.codeinsight.resolve.module.buildBridgingSymbols
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftSourceModuleSymbol

/**
 * A module a package's module map declares (a system target, a C target with its own module map): no Swift files,
 * the module's headers (with its submodules') bridged into Swift.
 */
class SwiftPackageManagerModuleMapLibraryModule private constructor(
  override val configuration: OCResolveConfiguration,
  val module: ModuleMapSymbol,
) : SwiftSourceModule {
  override val name: QualifiedName = module.moduleName

  override val files: List<VirtualFile>
    get() = emptyList()

  /**
   * A header listed by both a module and one of its submodules appears once, at its first place.
   */
  override val bridgingHeaders: List<VirtualFile>
    get() = headers(module).distinct()

  /**
   * Walks the submodules recursively, putting each module's own headers before those of its
   * children.
   */
  private fun headers(symbol: ModuleMapSymbol): List<VirtualFile> = symbol.headers + symbol.subModules.values.flatMap { headers(it) }

  override fun getSymbol(project: Project): SwiftModuleSymbol = SwiftSourceModuleSymbol(name, configuration)

  override fun buildBridgingSymbols(): SwiftBridgingSymbols = buildBridgingSymbols(this, emptyList())

  override fun equals(other: Any?): Boolean =
    other is SwiftPackageManagerModuleMapLibraryModule && other.configuration == configuration && other.name == name

  override fun hashCode(): Int = 31 * configuration.hashCode() + name.hashCode()

  override fun toString(): String = "SwiftPackageManagerModuleMapLibraryModule($name)"

  companion object {
    /**
     * JvmStatic lets Java callers call create on the class itself.
     */
    @JvmStatic
    fun create(module: ModuleMapSymbol, configuration: OCResolveConfiguration): SwiftSourceModule =
      SwiftPackageManagerModuleMapLibraryModule(configuration, module)
  }
}
