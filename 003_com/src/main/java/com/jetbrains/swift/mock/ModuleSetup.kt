/*
 * Turns mock module descriptions into a ModuleMapModules index in two passes. The first pass
 * creates a MockModuleMapSymbol for each Clang module and, recursively, for each of its
 * submodules. It links each child to its parent and records every symbol in allModules by
 * qualified name. The second pass fills each symbol's dependencies by looking names up in
 * allModules.
 */
package com.jetbrains.swift.mock

import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.modulemap.ModuleMapModules
import com.jetbrains.cidr.lang.modulemap.ModuleMapModulesImpl
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.mock.SwiftMockModules.Module

internal class ModuleSetup(private val modules: List<Module>) {
  private val allModules: MutableMap<QualifiedName, MockModuleMapSymbol> = mutableMapOf()

  fun build(): ModuleMapModules {
    val moduleMap = MostlySingularMultiMap<QualifiedName, OCModuleSymbol>()
    // Only ClangModule entries are used and other Module kinds are dropped; only top-level symbols
    // go into moduleMap, and submodules are reached through subModules.
    val topLevelModules = modules.filterIsInstance<Module.ClangModule>()
    for (module in topLevelModules.map { buildModuleSymbol(it, null) }) {
      moduleMap.add(module.moduleName, module)
    }

    // dependencies are resolved only after every module symbol has been registered
    topLevelModules
      .forEach { setupDeps(it, null) }
    return ModuleMapModulesImpl(moduleMap)
  }

  private fun setupDeps(module: Module.ClangModule, parent: MockModuleMapSymbol?) {
    // The key is rebuilt from the parent's moduleName plus this name, so it has to match the
    // moduleName the symbol was registered under in buildModuleSymbol.
    val moduleSymb = findSymbol(QualifiedName(parent?.moduleName, module.name))
    // A dependency name that no module registered makes findSymbol throw AssertionError, which
    // aborts the whole build.
    moduleSymb.dependencies = module.deps.map { findSymbol(QualifiedName.asQualifiedName(it)) }
    module.subModules.forEach { setupDeps(it, moduleSymb) }
  }

  private fun findSymbol(qualifiedName: QualifiedName): MockModuleMapSymbol =
    allModules[qualifiedName] ?: throw AssertionError("Missing module: $qualifiedName")

  private fun buildModuleSymbol(module: Module.ClangModule, parent: MockModuleMapSymbol?): MockModuleMapSymbol {
    val moduleSymbol = MockModuleMapSymbol(module.name, parent)
    val subModules = module.subModules.map { buildModuleSymbol(it, moduleSymbol) }
    moduleSymbol.subModules = subModules.associateBy { it.name }
    allModules[moduleSymbol.moduleName] = moduleSymbol

    return moduleSymbol
  }
}
