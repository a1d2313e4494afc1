/*
 * Caches, per project, which of the workspace's local frameworks belong to each module map
 * platform type. The map is built lazily on the first lookup and dropped on every workspace
 * change, so the next lookup rebuilds it from current Xcode metadata. A framework is listed under
 * every platform reported by any resolve configuration of its target's build configurations.
 * Frameworks with a configuration that has no platform also go into a separate list.
 */
package com.jetbrains.cidr.lang.modulemap

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapPlatformType
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapPlatformTypeProvider
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.cidr.xcode.frameworks.LocalFramework
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

@Service(Service.Level.PROJECT)
class LocalFrameworkPlatformCache(private val project: Project) {

  companion object {
    fun getInstance(project: Project): LocalFrameworkPlatformCache = project.service()
  }

  init {
    // A workspace change only clears the field rather than patching the map, so the next
    // collectAvailableFrameworksFor call rebuilds it in full.
    project.messageBus.connect().subscribe(OCWorkspaceListener.TOPIC, object : OCWorkspaceListener {
      override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
        cache = null
      }
    })
  }

  private class Cache(
    val frameworkCache: Map<ModuleMapPlatformType?, List<LocalFramework>>,
    val frameworksOfNull: List<LocalFramework>
  )

  private var cache: Cache? = null

  fun collectAvailableFrameworksFor(configuration: OCResolveConfiguration): List<LocalFramework> {
    val project = configuration.project
    // Swift package configurations get no local frameworks, and no cache is built for them.
    if (SwiftPackageManagerWorkspace.getInstance(project).isSwiftPackageConfiguration(configuration)) {
      return listOf()
    }
    // The field is read once into a local, so a reset during this call does not change the map
    // used for this lookup.
    val frameworkCache = cache ?: buildCache().also { cache = it }
    val platform = ModuleMapPlatformTypeProvider.getPlatform(configuration)
    // A platform under which no framework was recorded gives an empty list.
    return if (platform == null) frameworkCache.frameworksOfNull else frameworkCache.frameworkCache[platform] ?: listOf()
  }

  private fun buildCache(): Cache {
    val xcodeMetaData = XcodeMetaData.getInstance(project)
    val result = mutableMapOf<ModuleMapPlatformType?, MutableList<LocalFramework>>()
    val nullFrameworks = mutableListOf<LocalFramework>()
    for (framework in xcodeMetaData.workspaceFrameworks)
      // A framework is added once per distinct platform. For example, a target whose
      // configurations resolve to two platforms and to null is added to both platform lists and to
      // frameworksOfNull.
      for (platformType in collectPlatforms(framework, xcodeMetaData)) {
        (if (platformType != null) result.computeIfAbsent(platformType) { mutableListOf() } else nullFrameworks).add(framework)
      }
    return Cache(result, nullFrameworks)
  }

  private fun collectPlatforms(localFramework: LocalFramework, xcodeMetaData: XcodeMetaData): Set<ModuleMapPlatformType?> {
    val buildConfigurations = localFramework.target.buildConfigurations
    return buildConfigurations.asSequence()
      .flatMap { xcBuildConfiguration -> xcodeMetaData.getAllResolveConfigurations(xcBuildConfiguration) }
      .map { configuration -> ModuleMapPlatformTypeProvider.getPlatform(configuration) }
      .toSet()
  }

}
