// Stand-in for the IDE platform: a project model a plug-in loads when a folder opens (e.g. an Xcode project),
// as the host's console sees it. A plug-in registers one under the extension point `com.intellij.hostProjectModel`
// with an `id` (the console command that prints it); the host calls it without knowing the plug-in's classes.
package com.intellij.idea

import com.intellij.openapi.project.Project

interface HostProjectModel {
  /** Whether the project has a model of this kind loaded. */
  fun isLoaded(project: Project): Boolean

  /** The loaded model, one line each: its parts (targets, configurations, groups, files, ...). */
  fun describe(project: Project): List<String>

  /** A detail of the model the arguments name (e.g. the resolved settings of a target and configuration), one line each. */
  fun describe(project: Project, args: List<String>): List<String>

  companion object {
    const val EP_NAME: String = "com.intellij.hostProjectModel"

    /** The registered model with this id. */
    fun find(id: String): HostProjectModel? =
      PluginRegistry.beans(EP_NAME).firstOrNull { it["id"] == id }?.let { PluginRegistry.instance(it) as? HostProjectModel }
  }
}
