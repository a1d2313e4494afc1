/*
 * Handles an action on a file named module.modulemap. For each workspace configuration whose
 * module map roots include that file, it builds the module map. It then prints to standard output,
 * sorted by name, every module that the configuration's Swift module cache has no entry for.
 */
package com.jetbrains.swift.module.helper

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleMapSymbolBuilding
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager

class BuildModuleMapAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    // The name must match exactly, so module map files with any other name are ignored.
    if (file.name != "module.modulemap") return

    val mapManager = ModuleMapManager.getInstance(project)
    val swiftManager = SwiftModuleManager.getInstance(project)

    val workspace = OCWorkspace.getInstance(project)
    for (conf in workspace.configurations) {
      val overallRoots = mapManager.cacheFor(conf).moduleMapRoots
      // Configurations that do not reference the selected file are skipped, and only the first
      // matching root is used.
      val root = overallRoots.firstOrNull { ModuleMapUtil.getModuleMapVirtualFile(it.root) == file } ?: continue
      // The map is rebuilt for each matching configuration, so a module missing from several
      // caches is printed once per configuration.
      val moduleMap = ModuleMapSymbolBuilding.buildModuleMap(root.root, conf, null, null)
      val cache = swiftManager.cacheFor(conf)
      // Print the modules of this module map that have no Swift module yet
      ModuleMapUtil.allModules(moduleMap)
        .filter { cache.getModule(it.moduleName) == null }
        .sortedBy { it.moduleName }
        .forEach { println(it.moduleName) }
    }
  }
}
