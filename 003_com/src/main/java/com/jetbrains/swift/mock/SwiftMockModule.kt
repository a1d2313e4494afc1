package com.jetbrains.swift.mock

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContent

object SwiftMockModule {
  /**
   * Looks up by full qualified name, so a submodule needs its parent path, e.g. child B of A is
   * QualifiedName(A, B). An unknown name passes null on.
   */
  fun create(moduleName: QualifiedName): SwiftModuleContent {
    return SwiftModuleContent.create(modules[moduleName]);
  }

  /**
   * Built once, when the object initializes, from the nested module list.
   */
  private val modules: Map<QualifiedName, String> = collectAllModules(SwiftMockModules.modules)
  private fun collectAllModules(modules :List<SwiftMockModules.Module>) : Map<QualifiedName, String> {
    val map = mutableMapOf<QualifiedName, String>()
    for (module in modules) {
      processModuleRecursively(module, null, map)
    }
    return map
  }

  /**
   * Each module is keyed under its parent's name. Only Clang modules have submodules to descend
   * into. A repeated qualified name keeps the last text seen.
   */
  private fun processModuleRecursively(module: SwiftMockModules.Module, parent: QualifiedName?, modules: MutableMap<QualifiedName, String>) {
    val qName = QualifiedName(parent, module.name)
    modules[qName] = module.text
    if (module is SwiftMockModules.Module.ClangModule) {
      for (module in module.subModules) {
        processModuleRecursively(module, qName, modules)
      }
    }
  }
}
