/*
 * Computes, for one Swift module under one configuration, the modules it exports and the further
 * modules reachable only through its imports. Module-map submodules and bridged imports seed the
 * exported set, then recursive walkers follow Swift import lists through the per-configuration
 * caches. Extension names already exported are removed before both arrays are returned.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache

import com.intellij.util.Processor
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapWalker
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftAndBridgedSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.reference.assertIsTopLevelOrExplicitModule
import com.jetbrains.swift.codeinsight.resolve.reference.findTopLevelOrExplicitModuleName

object ModuleBundleCacheBuilder {

  fun buildModuleBundle(moduleAndConfiguration: ModuleAndConfiguration): ModuleBundle {
    val (module: SwiftModule, configuration: OCResolveConfiguration) = moduleAndConfiguration

    val moduleCache = ModuleMapManager.cacheForConfiguration(configuration)
    val globalSymbolsCache = SwiftSymbolsManager.getGlobalSymbolsCache(configuration)
    val swiftModuleCache = SwiftModuleManager.cacheForConfiguration(configuration)

    assertIsTopLevelOrExplicitModule(module.name, configuration, moduleCache)

    val exportedModules = ImportedModulesCollection(configuration, moduleCache)
    val extensionModules = ImportedModulesCollection(configuration, moduleCache)
    // Added first, so the module itself leads the exported array.
    exportedModules.add(module.name)

    // Each module the map walker visits becomes exported; returning true continues the walk.
    val walker = ModuleMapWalker(configuration, false, false, false, true) {
      exportedModules.add(it.moduleName)
      true
    }

    moduleCache.findModule(module.name)?.let {
      walker.walk(it)
    }

    val globalSymbols = globalSymbolsCache.getGlobalSymbolsForModule(module)
    globalSymbols.let {
      if (globalSymbols is SwiftAndBridgedSymbols) {
        val bridgedSymbols = globalSymbols.bridgedSymbols
        val context = SwiftGlobalSymbols.ProcessingContext()

        // Each bridged import with a module-map entry is walked from its root, stopping at an
        // explicit module; names without an entry are skipped.
        bridgedSymbols.processAllImports(context, Processor { qualifiedName: QualifiedName ->
          val ocModule = moduleCache.findModule(qualifiedName)
          if (ocModule != null) {
            walker.walk(ocModule.getRootModuleStoppingAtExplicit())
          } else {
            true
          }
        })
      }
    }

    // With CLion present, a library module gets one walk over all imports into the exported set
    // and no extension modules; otherwise exported imports fill the exported set and all imports
    // the extension set.
    if (PluginUtils.hasCLion() && module is SwiftLibraryModule) {
      ModuleWalker(false, exportedModules, moduleCache, swiftModuleCache, globalSymbolsCache)
        .walk(globalSymbols)
    }
    else {
      ModuleWalker(true, exportedModules, moduleCache, swiftModuleCache, globalSymbolsCache)
        .walk(globalSymbols)
      ModuleWalker(false, extensionModules, moduleCache, swiftModuleCache, globalSymbolsCache)
        .walk(globalSymbols)
    }

    // Keeps the arrays disjoint: exports {A, B} and all imports {A, B, C} leave extensions {C}.
    extensionModules.removeAll(exportedModules)

    return ModuleBundle(exportedModules.toTypedArray(), extensionModules.toTypedArray())
  }

  /**
   * Adds each import's top-level or explicit module name to modules, then recurses into that
   * module's exported or all imports, per walkExported.
   */
  private class ModuleWalker(
    private val walkExported: Boolean,
    private val modules: ImportedModulesCollection,
    private val moduleCache: ModuleMapManager.Cache,
    private val swiftModuleCache: SwiftModuleManager.Cache,
    private val globalSymbolsCache: SwiftSymbolsManager.GlobalSymbolsCache
  ) : Processor<QualifiedName> {
    /**
     * One context is reused across this walker's whole recursion.
     */
    private val context = SwiftGlobalSymbols.ProcessingContext()

    override fun process(module: QualifiedName): Boolean {
      val topLevelModule = findTopLevelOrExplicitModuleName(module, moduleCache)
      // A name already present ends recursion, which also stops import cycles.
      if (!modules.add(topLevelModule)) {
        return true
      }

      // Names with no Swift module stay recorded but are not descended into.
      val swiftModule = swiftModuleCache.getModule(topLevelModule) ?: return true
      val symbols = globalSymbolsCache.getGlobalSymbolsForModule(swiftModule)
      walk(symbols)

      return true
    }

    fun walk(symbols: SwiftGlobalSymbols) {
      if (walkExported) {
        symbols.processExportedImports(context, this)
      }
      else {
        symbols.processAllImports(context, this)
      }
    }
  }
}
