/*
 * Caches, per project, the lookup from a configuration to the matching configuration of another
 * target. The whole cache is thrown away when the OC workspace changes, or when an Xcode project
 * event reports changed targets, references, build settings or workspace state. Both public
 * methods create a Cache lazily and delegate to it. A resolve lookup first finds the target's
 * build configuration with the same name, falling back to the target's preferred one. It then
 * picks that configuration's resolve configuration for the source's destination pair. Results sit
 * in concurrent soft-value maps, and a missing result is stored as the NULL marker so repeated
 * misses are not recomputed.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener

@Service
class XcodeSimilarConfigurationCache(val project: Project) {

  fun getSimilarConfigurationInTarget(configuration: OCResolveConfiguration, target: PBXTarget): OCResolveConfiguration? {
    return initCache().findSimilarResolveConfigurationFor(configuration, target)
  }

  fun getSimilarOfPreferredConfiguration(target: PBXTarget, similarWith: XCBuildConfiguration?): XCBuildConfiguration? {
    return initCache().findSimilarOfPreferredConfiguration(target, similarWith)
  }

  /**
   * Both listeners drop the entire cache rather than single entries, so the next lookup rebuilds
   * it from current metadata.
   */
  init {
    val connection = project.messageBus.connect()
    connection.subscribe(OCWorkspaceListener.TOPIC, object : OCWorkspaceListener {
      override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
        dropCache()
      }
    })
    XcodeProjectTrackers.subscribe(connection, object : XcodeProjectListener {
      override fun workspaceChanged(event: XcodeProjectEvent) {
        if (event.targetsChanged || event.referencesChanged || event.buildSettingsChanged || event.workspaceStateChanged) {
          dropCache()
        }
      }
    })
  }

  /**
   * Volatile so that a drop done on a listener thread is seen by lookups on other threads; a Cache
   * already fetched by a running lookup stays usable until that call ends.
   */
  @Volatile
  private var myCache: Cache? = null

  private fun initCache(): Cache {
    var cache = myCache
    if (cache == null) {
      cache = Cache(project)
      myCache = cache
    }

    return cache
  }

  private fun dropCache() {
    myCache = null
  }

  private class Cache internal constructor(project: Project) {
    /**
     * Values are either the converted OCResolveConfiguration or the NULL marker when conversion
     * gave nothing.
     */
    private val myXC2OCResolveConfigurations = CollectionFactory.createConcurrentSoftValueMap<XCResolveConfiguration, Any>()

    private val myTarget2xcConfigurations =
      CollectionFactory.createConcurrentSoftValueMap<PBXTarget, Map<String, XCBuildConfiguration>>()

    /**
     * Values are the target's preferred XCBuildConfiguration or the NULL marker if it has none.
     */
    private val myTarget2XcPreferred = CollectionFactory.createConcurrentSoftValueMap<PBXTarget, Any>()

    private val xcodeMetaData = XcodeMetaData.getInstance(project)


    fun findSimilarResolveConfigurationFor(
      resolveConfig: OCResolveConfiguration,
      target: PBXTarget,
    ): OCResolveConfiguration? {
      val buildConfiguration = xcodeMetaData.getBuildConfigurationFor(resolveConfig)
      val similarOfPreferredConfiguration = findSimilarOfPreferredConfiguration(target, buildConfiguration) ?: return null
      val destinationPair = xcodeMetaData.getDestinationPair(resolveConfig)
      val resolveConfiguration = xcodeMetaData.getResolveConfiguration(similarOfPreferredConfiguration, destinationPair) ?: return null
      // putIfAbsent returns the value another thread stored first, so concurrent callers end up
      // with the same object; a stored NULL marker becomes null through the as? cast below.
      var result: Any? = myXC2OCResolveConfigurations[resolveConfiguration]
      if (result == null) {
        result = xcodeMetaData.asOCResolveConfiguration(resolveConfiguration)
        result = myXC2OCResolveConfigurations.putIfAbsent(resolveConfiguration, result ?: NULL) ?: result
      }
      return result as? OCResolveConfiguration
    }

    fun findSimilarOfPreferredConfiguration(
      target: PBXTarget,
      similarWith: XCBuildConfiguration?,
    ): XCBuildConfiguration? {
      // With no source configuration to match by name, the target's preferred configuration is
      // used directly.
      if (similarWith == null) {
        return getPredefinedConfiguration(target)
      }

      // The name-to-configuration map is built once per target and reused until the cache is
      // dropped or the soft value is collected.
      val configs = myTarget2xcConfigurations[target] ?: run {
        val result = target.buildConfigurationList.configurations.associateBy { it.name }
        myTarget2xcConfigurations.putIfAbsent(target, result) ?: result
      }

      // For example, a source named "Debug" against a target that only has "Release" finds no
      // match and falls back to the preferred configuration.
      return configs[similarWith.name] ?: getPredefinedConfiguration(target)
    }

    fun getPredefinedConfiguration(target: PBXTarget): XCBuildConfiguration? {
      var result = myTarget2XcPreferred[target]
      if (result == null) {
        result = target.getPreferredConfiguration()
        result = myTarget2XcPreferred.putIfAbsent(target, result ?: NULL) ?: result
      }
      // The as? cast turns the NULL marker string into null.
      return result as? XCBuildConfiguration
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): XcodeSimilarConfigurationCache = project.service<XcodeSimilarConfigurationCache>()
  }
}
