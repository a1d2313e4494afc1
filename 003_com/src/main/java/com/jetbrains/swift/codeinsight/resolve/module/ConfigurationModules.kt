/*
 * Keeps a cache of Swift modules for one resolve configuration, keyed by qualified name. The map
 * is filled lazily with the transitive dependencies of the configuration's source module. A lookup
 * that misses the map builds a source module, or else a library module, and stores the result;
 * NullModule marks names that resolved to nothing. processAllModules loads every module once
 * behind a volatile flag, then walks the map and skips NullModule entries.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.concurrent.ConcurrentHashMap

internal class ConfigurationModules(val configuration: OCResolveConfiguration, private val swiftModuleManager: SwiftModuleManagerBase) : SwiftModuleManager.Cache {

  override val sourceModule: SwiftSourceModule? by lazy(LazyThreadSafetyMode.PUBLICATION) {
    createSourceModule(configuration)
  }

  /**
   * PUBLICATION mode may run this initializer on several threads at once, but only one map is
   * kept; putIfAbsent keeps the first module seen for a duplicate name.
   */
  private val modules by lazy(LazyThreadSafetyMode.PUBLICATION) {
    ConcurrentHashMap<QualifiedName, SwiftModule>().also { modules ->
      ModuleDependenciesCache.getInstance(configuration.project).collectTransitiveModuleDependencies(sourceModule).forEach {
        modules.putIfAbsent(it.name, it)
      }
    }
  }

  @Volatile
  private var allModulesLoaded = false

  override fun getModule(moduleName: QualifiedName): SwiftModule? {
    return getModule(moduleName, false)
  }

  override fun getSourceModule(moduleName: QualifiedName): SwiftSourceModule? {
    return getModule(moduleName, true).let {
      when (it) {
        null -> null
        is SwiftSourceModule -> it
        else -> {
          OCLog.LOG.error("Lib module is returned! " + it)
          null
        }
      }
    }
  }

  private fun getModule(moduleName: QualifiedName, isSourceModuleOnly: Boolean): SwiftModule? {
    val modules = modules
    when (val module = modules[moduleName]) {
      null -> {
        val createdModule = inferModule(moduleName, isSourceModuleOnly)
        // A failed source-only lookup is not cached, so a later library lookup of the same name
        // can still succeed. A library miss is also left uncached while SourceKit library modules
        // are not fully loaded, so it is retried.
        if (createdModule == null && (isSourceModuleOnly || !sourceKitLibraryModuleManager.areModulesFullyLoaded())) {
          return null
        }
        return cacheModule(modules, moduleName, createdModule)
      }
      NullModule -> return null
      else -> return if (!isSourceModuleOnly || module.isSourceModule()) module else null
    }
  }

  // A missing module is cached as NullModule so that the lookup is not repeated
  private fun cacheModule(modules: ConcurrentHashMap<QualifiedName, SwiftModule>, moduleName: QualifiedName, createdModule: SwiftModule?): SwiftModule? {
    // An entry already present wins over createdModule, and putIfAbsent lets the first of racing
    // threads decide; NullModule is turned back into null for callers.
    return (modules[moduleName] ?: (createdModule ?: NullModule).let { modules.putIfAbsent(moduleName, it) ?: it }).let {
      if (it === NullModule) null else it
    }
  }

  private fun inferModule(moduleName: QualifiedName, isSourceModuleOnly: Boolean): SwiftModule? {
    return swiftModuleManager.createSourceModule(configuration, moduleName) ?: when {
      isSourceModuleOnly -> null
      SwiftLibraryModuleImportRestriction.isImportProhibited(configuration, moduleName) -> null
      else -> sourceKitLibraryModuleManager.readExistingModule(moduleName, configuration)
              ?: swiftModuleManager.createLibraryModule(configuration, moduleName)
    }
  }

  private val sourceKitLibraryModuleManager: SourceKitLibraryModuleManager
    get() = SourceKitLibraryModuleManager.getService(configuration.project)

  override fun processAllModules(block: (SwiftModule) -> Boolean): Boolean {
    // Double-checked locking: the volatile flag lets later calls skip the lock, and the second
    // check keeps two threads from both loading.
    if (!allModulesLoaded) {
      synchronized(this) {
        if (!allModulesLoaded) {
          AllModulesCollector(this).loadAllModules()
          allModulesLoaded = true
        }
      }
    }
    for (module in modules.values) {
      if (module === NullModule) continue
      if (!block(module)) return false
    }
    return true
  }

  override fun registerModuleTestOnly(moduleName: QualifiedName, module: SwiftLibraryModule) {
    this.modules[moduleName] = module
  }

  override fun buildLibraryModule(moduleName: QualifiedName): SwiftLibraryModule? {
    val modules = modules
    val module = swiftModuleManager.createLibraryModule(configuration, moduleName)
    val cached = cacheModule(modules, moduleName, module)
    // Expects no earlier entry for this name; a null module caches NullModule and still passes,
    // since null === null.
    OCLog.LOG.assertTrue(cached === module)
    return module
  }
}
