/*
 * Models the places Swift modules come from: a module map root, a folder of Swift modules, or a
 * mock with a fixed id. Each variant supplies an id, a cache directory name and a timestamp.
 * Equality and hashing in the base class look only at the concrete class and the id, so two
 * instances of the same variant with the same id are equal.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.serialization.ModuleMapSerializationService

sealed class SwiftModuleContainer {
  class ModuleMapRoot(val moduleMapRoot: com.jetbrains.cidr.lang.modulemap.ModuleMapRoot) : SwiftModuleContainer() {
    override val containerId: SwiftModuleContainerId
      get() = SwiftModuleContainerId(moduleMapRoot.id)

    override val cacheDirectoryName: String
      get() = "${moduleMapRoot.root.presentableName}-${Integer.toHexString(containerId.hashCode())}"

    override val timestamp: SwiftModuleTimestamp
      get() = SwiftModuleTimestamp(ModuleMapSerializationService.getInstance(moduleMapRoot.root.project).calculateContentHashCode(moduleMapRoot))

    override fun toString(): String = "ModuleMapRoot(moduleMapRoot = $moduleMapRoot)"
  }

  class SwiftModuleFolder(val root: VirtualFile, idService: SwiftModuleFolderIdService) : SwiftModuleContainer() {
    /**
     * Unlike in the other variants, this id is looked up once at construction through the id
     * service.
     */
    override val containerId = SwiftModuleContainerId(idService.getId(root))

    override val cacheDirectoryName: String
      get() = "${root.name}-${Integer.toHexString(containerId.hashCode())}"

    override val timestamp: SwiftModuleTimestamp
      get() = SwiftModuleTimestamp(ModuleMapUtil.getTimestamp(root))

    override fun toString(): String = "SwiftModuleFolder(root = $root)"
  }

  class MockModule(containerId: String) : SwiftModuleContainer() {
    override val containerId: SwiftModuleContainerId = SwiftModuleContainerId(containerId)

    override val cacheDirectoryName: String
      get() = "mock-${containerId.containerId}"

    override val timestamp: SwiftModuleTimestamp
      get() = SwiftModuleTimestamp.zero
  }

  abstract val containerId: SwiftModuleContainerId
  abstract val cacheDirectoryName: String
  abstract val timestamp: SwiftModuleTimestamp

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The classes must match, so a ModuleMapRoot and a SwiftModuleFolder with the same id string
    // are not equal.
    if (javaClass != other?.javaClass) return false
    other as SwiftModuleContainer
    return containerId == other.containerId
  }

  override fun hashCode(): Int = containerId.hashCode()
}
