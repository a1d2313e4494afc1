/*
 * Classifies a module name as top level, as a found module map symbol, or as an unknown submodule,
 * and turns that into a name, a Boolean or an error log. A private helper returns one of two
 * marker objects or the found ModuleMapSymbol. Each public function maps those three cases.
 * Lookups use the given module cache, or else the cache for the given configuration.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.resolve.manager.ModuleMapManagerImpl
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * Markers from the helper: a name without qualifier, and a qualified name the cache could not
 * find.
 */
private object TopLevel
private object UnknownNonExplicitSubModule


/**
 * Gives back the name itself when it has no qualifier and the leftmost module name when the lookup
 * fails. Otherwise it gives the module name of the symbol's rootModuleStoppingAtExplicit.
 */
fun findTopLevelOrExplicitModuleName(name: QualifiedName, moduleCache: ModuleMapManager.Cache): QualifiedName =
  when (val result = getTopLevelOrExplicitModuleImpl(name, moduleCache = moduleCache)) {
    TopLevel -> name
    UnknownNonExplicitSubModule -> name.leftmostModuleName
    else -> (result as ModuleMapSymbol).rootModuleStoppingAtExplicit.moduleName
  }

fun isTopLevelOrExplicitModule(moduleName: QualifiedName,
                               configuration: OCResolveConfiguration? = null,
                               moduleCache: ModuleMapManager.Cache? = null): Boolean {
  return when (val result = getTopLevelOrExplicitModuleImpl(moduleName, configuration, moduleCache)) {
    TopLevel -> true
    UnknownNonExplicitSubModule -> false
    else -> (result as ModuleMapSymbol).isExplicit
  }
}

/**
 * Returns quietly for a top-level name or an explicit module. Otherwise it builds a message and
 * passes it to OCLog.LOG.error, and for a found non-explicit module the message also lists the
 * module configurations it belongs to.
 */
fun assertIsTopLevelOrExplicitModule(moduleName: QualifiedName,
                                     configuration: OCResolveConfiguration,
                                     moduleCache: ModuleMapManager.Cache? = null) {
  val result = getTopLevelOrExplicitModuleImpl(moduleName, configuration, moduleCache)
  if (result == TopLevel || result is ModuleMapSymbol && result.isExplicit) return
  val msg = buildString {
    append("Top level or explicit module is expected but ")
    append(moduleName)
    when (result) {
      UnknownNonExplicitSubModule -> {
        append(" is unknown submodule.")
      }
      else -> {
        append(" is not explicit.")
        appendLine()
        append("Current configuration: $configuration")
        appendLine()
        // The cast holds because TopLevel has already returned and UnknownNonExplicitSubModule
        // took the other branch, leaving only a ModuleMapSymbol.
        result as ModuleMapSymbol
        val project = configuration.project
        val moduleConfig =
          ModuleMapManagerImpl.findModuleConfigurations(result, project)
        append("This module belongs to:")
        appendLine()
        for (moduleConf in moduleConfig) {
          append("  $moduleConf")
          appendLine()
        }
      }
    }
  }
  OCLog.LOG.error(msg)
}

private fun getTopLevelOrExplicitModuleImpl(moduleName: QualifiedName,
                                            configuration: OCResolveConfiguration? = null,
                                            moduleCache: ModuleMapManager.Cache? = null): Any {
  // A name without qualifier counts as top level with no lookup, so neither a cache nor a
  // configuration is needed for it.
  if (moduleName.qualifier == null) {
    return TopLevel
  }
  // Qualified names need a cache or a configuration to get one from, and the explicit cache wins
  // when both are given.
  assert(moduleCache != null || configuration != null)
  val cache = moduleCache ?: ModuleMapManager.cacheForConfiguration(configuration!!)
  return cache.findModule(moduleName) ?: UnknownNonExplicitSubModule
}

/**
 * Passes ModuleMapUtil.allModules a filter that accepts non-explicit modules and always the
 * receiver itself, even when the receiver is explicit.
 */
fun ModuleMapSymbol.moduleWithNonExplicitSubmodules(): Sequence<ModuleMapSymbol> {
  return ModuleMapUtil.allModules(listOf(this)) { !it.isExplicit || it === this }
}
