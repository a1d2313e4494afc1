/*
 * Stands in for the module map manager with no real module maps. Every cache request, per
 * configuration or global, returns the shared MockCache. Building and cache clearing do nothing,
 * and no descriptors, module maps or header modules are ever found.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.symbols.symtable.building.ModuleMapDescriptor
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

private class MockModuleMapManager : ModuleMapManager {
  /**
   * The configuration is ignored, so all configurations see the same mock modules.
   */
  override fun cacheFor(configuration: OCResolveConfiguration?): ModuleMapManager.Cache = MockCache

  override fun getGlobalCache(): ModuleMapManager.Cache = MockCache

  override fun clearCache() = Unit

  override fun getDescriptorsForInitialBuilding(): List<ModuleMapDescriptor> = listOf()

  override fun buildDependencies(item: ModuleMapDescriptor,
                                 impatientRescheduling: Runnable?,
                                 session: SerializationSession) = Unit

  /**
   * Reports false for every root, which agrees with MockCache listing no roots.
   */
  override fun hasModuleMap(root: ModuleMapRoot): Boolean = false

  override fun findModule(header: VirtualFile, configuration: OCResolveConfiguration): ModuleMapSymbol? = null

  override fun buildModule(item: ModuleMapDescriptor,
                           impatientRescheduling: Runnable?,
                           session: SerializationSession) = Unit
}
