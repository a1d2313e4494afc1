/*
 * Keeps one SwiftModuleManager.Cache per resolve configuration and leaves source and library
 * module creation to subclasses. cacheFor builds a ConfigurationModules lazily the first time a
 * configuration is asked for. Any message on the AllowedModules invalidation topic drops every
 * cache and clears the SourceKit library module service.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.concurrent.ConcurrentHashMap

abstract class SwiftModuleManagerBase(@JvmField val project: Project) : SwiftModuleManager {
  private val modules: ConcurrentHashMap<OCResolveConfiguration, SwiftModuleManager.Cache> = ConcurrentHashMap()

  init {
    project.getMessageBus().connect().subscribe(AllowedModules.INVALIDATION_TOPIC, Runnable { this.invalidateModuleCache() })
  }

  override fun cacheFor(configuration: OCResolveConfiguration): SwiftModuleManager.Cache {
    // getOrPut on a ConcurrentMap uses putIfAbsent, so two threads may each build a
    // ConfigurationModules, but both get back the one that was stored.
    return modules.getOrPut(configuration) { ConfigurationModules(configuration, this) }
  }

  override fun invalidateModuleCache() {
    modules.clear()
    SourceKitLibraryModuleManager.getService(project).clear()
  }

  abstract fun createSourceModule(configuration: OCResolveConfiguration, moduleName: QualifiedName): SwiftSourceModule?

  abstract fun createLibraryModule(configuration: OCResolveConfiguration, moduleName: QualifiedName): SwiftLibraryModule?
}
