package com.jetbrains.swift.swiftpm.project

import com.intellij.execution.RunManager
import com.intellij.idea.HostProjectModel
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

/**
 * The opened Swift package as the host's console shows it (`package`): the main package with its products, the
 * targets the import set up (kind, source root, dependencies) and the run configurations made for them.
 */
class SwiftPackageHostProjectModel : HostProjectModel {
  override fun isLoaded(project: Project): Boolean = SwiftPackageManagerWorkspace.getInstance(project).state != null

  override fun describe(project: Project): List<String> {
    val workspace = SwiftPackageManagerWorkspace.getInstance(project)
    val state = workspace.state ?: return emptyList()
    val lines = mutableListOf<String>()
    for (pkg in state.packageMainManifests) {
      lines += "Package ${pkg.name} (${state.manifests[pkg.name]?.path})"
      for (product in pkg.products.orEmpty()) {
        val kind = when {
          product.isLibrary -> "library"
          product.isExecutable -> "executable"
          else -> "other"
        }
        lines += "  Product ${product.name}: $kind ${product.targets}"
      }
    }
    for (target in state.targets.values.sortedBy { it.name }) {
      val root = state.targetSourceRoots[target.targetId]?.let { workspace.swiftPackageProject?.projectDir?.path?.let { dir -> it.path.removePrefix("$dir/") } ?: it.path }
      val dependencies = workspace.getDirectTargetDependencies(target.targetId).map { it.targetName }
      lines += "  Target ${target.name}: ${target.targetType.name.lowercase()}, sources ${root ?: "-"}" +
               (if (dependencies.isEmpty()) "" else ", depends on ${dependencies.joinToString()}")
    }
    for (settings in RunManager.getInstance(project).allSettings) {
      lines += "  Run configuration ${settings.name} (${settings.configuration.type.displayName})"
    }
    return lines
  }

  override fun describe(project: Project, args: List<String>): List<String> = describe(project)
}
