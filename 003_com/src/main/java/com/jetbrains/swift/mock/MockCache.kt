/*
 * Serves a fixed module set as a module map cache. The modules are built once, when the singleton
 * is first touched, from the mock module list. No module map roots exist, and every module map
 * lookup yields null.
 */
package com.jetbrains.swift.mock

import com.jetbrains.cidr.lang.modulemap.ModuleMapModules
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession

internal object MockCache : ModuleMapManager.Cache {
  /**
   * Built a single time and shared by every caller, since the object is a singleton.
   */
  private val modules = ModuleSetup(SwiftMockModules.modules).build()

  override fun getModules(): ModuleMapModules = modules

  override fun getModuleMapRoots(): List<ModuleMapRoot> = listOf()

  override fun getModuleMap(root: ModuleMapRoot,
                            serializationSession: SerializationSession?,
                            inclusionContext: OCInclusionContext?,
                            allowDelegatingModuleMap: Boolean): ModuleMap? = null
}
