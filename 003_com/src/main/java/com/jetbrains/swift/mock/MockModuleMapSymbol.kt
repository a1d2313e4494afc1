/*
 * Lightweight module map symbol for mocks that carries only a name, an optional parent, submodules
 * and dependencies. It answers every header, attribute, requirement and export query with an empty
 * result, null or false. Its module name builds on the parent's, so symbols form a tree.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapNullPathResolver
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapPathResolver
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapFeatureSymbol
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

internal class MockModuleMapSymbol(override val name: String, override val parent: MockModuleMapSymbol?) : ModuleMapSymbol {
  /**
   * Late-initialized: it must be assigned before the first read, or Kotlin throws
   * UninitializedPropertyAccessException.
   */
  override lateinit var subModules: Map<String, ModuleMapSymbol>

  /**
   * Also late-initialized; both dependency getters return this list, so it must be set before
   * either is called.
   */
  lateinit var dependencies: List<ModuleMapSymbol>

  /**
   * Built from the parent's module name, or none for a root, plus this name. It is read at
   * construction, so a parent must exist before its children.
   */
  override val moduleName = QualifiedName(parent?.moduleName, name)

  override fun getAttributes(): Array<String> = arrayOf()

  override fun getRequires(): Array<ModuleMapFeatureSymbol> = arrayOf()

  override fun getIncludeHeaders(): List<VirtualFile> = listOf()

  override fun getPathResolver(): ModuleMapPathResolver = ModuleMapNullPathResolver

  override fun getUmbrellaHeader(): String? = null

  override fun getUmbrellaDir(): String? = null

  override fun getHeaders(): Array<String> = arrayOf()

  override fun getInternalHeaders(): List<VirtualFile> = listOf()

  override fun getExcludeHeaders(): Array<String> = arrayOf()

  override fun getInferredHeaders(): Array<String> = arrayOf()

  override fun getExportModules(): Array<QualifiedName> = arrayOf()

  override fun isFramework(): Boolean = false

  override fun isExplicit(): Boolean = false

  override fun isInferred(): Boolean = false

  override fun isWildcardExport(): Boolean = false

  /**
   * The configuration is ignored, and the same list as getCachedDependencies is returned.
   */
  override fun getDependencies(configuration: OCResolveConfiguration): List<ModuleMapSymbol> = dependencies

  override fun getCachedDependencies(): List<ModuleMapSymbol> = dependencies

  override fun compact() = Unit
}
