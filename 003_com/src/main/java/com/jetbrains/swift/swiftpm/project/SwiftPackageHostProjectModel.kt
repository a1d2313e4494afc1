package com.jetbrains.swift.swiftpm.project

import com.intellij.build.BuildViewManager
import com.intellij.build.events.impl.FileMessageEventImpl
import com.intellij.build.events.impl.FinishBuildEventImpl
import com.intellij.build.events.impl.FinishEventImpl
import com.intellij.build.events.impl.MessageEventImpl
import com.intellij.build.events.impl.StartBuildEventImpl
import com.intellij.build.events.impl.StartEventImpl
import com.intellij.execution.RunManager
import com.intellij.idea.HostProjectModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.components.service
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuild

/**
 * The opened Swift package as the host's console shows it (`package`): the main package with its products, the
 * targets the import set up (kind, source root, dependencies) and the run configurations made for them; and the build
 * of a target.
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

  /**
   * `build TARGET`: builds the target as its run configuration's build step does ([SwiftPackageManagerBuild.build]) and
   * lists what the Build view was told: the build's steps, its messages and how it ended.
   */
  override fun describe(project: Project, args: List<String>): List<String> {
    if (args.size != 2 || args[0] != "build") return listOf("usage: package build TARGET")
    val state = SwiftPackageManagerWorkspace.getInstance(project).state ?: return emptyList()
    val target = state.targets.values.firstOrNull { it.name == args[1] } ?: return listOf("no target ${args[1]}")
    val viewManager = project.service<BuildViewManager>()
    val seen = viewManager.events.size
    val result = SwiftPackageManagerBuild.build(project, target).get()
    val lines = mutableListOf<String>()
    // the view shows an event once, however often it is sent
    for (event in viewManager.events.drop(seen).distinct()) {
      when (event) {
        is StartBuildEventImpl -> lines += "build started: ${event.buildDescriptor.title}"
        is FinishBuildEventImpl -> lines += "build finished: ${event.message} (${event.result})"
        is FileMessageEventImpl -> lines += "  ${event.kind.name.lowercase()} at ${event.filePosition.file.name}:${event.filePosition.startLine + 1}:${event.filePosition.startColumn + 1}: ${event.message}"
        is MessageEventImpl -> lines += "  ${event.kind.name.lowercase()}: ${event.message}"
        is FinishEventImpl -> lines += "  done: ${event.message} (${event.result})"
        is StartEventImpl -> lines += "  ${event.message}"
      }
    }
    lines += "result: $result"
    return lines
  }
}
