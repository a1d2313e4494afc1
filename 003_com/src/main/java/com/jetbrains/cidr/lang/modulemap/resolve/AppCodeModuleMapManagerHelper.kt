/*
 * Decides whether a module-map root may be built before the base helper builds it, and picks which
 * configuration should resolve a framework's module map. A build refused by check returns a
 * BrokenModuleMap for the configuration. Tests can install a consumer that sees every build
 * request; it is cleared when its parent disposable is disposed.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.XcodeModuleMaps
import com.jetbrains.cidr.lang.modulemap.resolve.manager.ModuleMapManagerHelper
import com.jetbrains.cidr.lang.modulemap.serialization.ModuleMapBundledCache
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.modulemap.symbols.impl.BrokenModuleMap
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.frameworks.LocalFramework
import com.jetbrains.cidr.xcode.model.PBXNativeTarget
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.model.XcodeSimilarConfigurationCache
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import org.jetbrains.annotations.TestOnly

open class AppCodeModuleMapManagerHelper : ModuleMapManagerHelper() {
  /**
   * Volatile so that a consumer a test sets or clears is seen by later reads on any thread.
   */
  @Volatile
  private var buildModuleMapConsumer: ((root: ModuleMapRoot, configuration: OCResolveConfiguration?) -> Unit)? = null

  /**
   * Only roots backed by a LocalFramework can delegate. If the configuration already belongs to
   * the framework's target, the result is null; otherwise a similar configuration from that target
   * is looked up.
   */
  override fun findDelegatingConfiguration(moduleMapRoot: ModuleMapRoot, configuration: OCResolveConfiguration): OCResolveConfiguration? {
    val headersSearchRoot = moduleMapRoot.root
    if (headersSearchRoot !is LocalFramework) return null

    val frameworkTarget = headersSearchRoot.target
    if (isConfigurationOwnedByTarget(configuration, frameworkTarget)) return null

    return XcodeSimilarConfigurationCache.getInstance(configuration.project).getSimilarConfigurationInTarget(configuration, frameworkTarget)
  }

  private fun isConfigurationOwnedByTarget(configuration: OCResolveConfiguration, frameworkTarget: PBXNativeTarget): Boolean {
    // A missing build configuration or target list counts as not owned, which leads on to the
    // similar-configuration lookup.
    val buildConfiguration = XcodeMetaData.getInstance(configuration).getBuildConfigurationFor(configuration) ?: return false
    val configurationTargets = buildConfiguration.targets ?: return false
    return frameworkTarget in configurationTargets
  }

  override fun buildModuleMap(root: ModuleMapRoot, configuration: OCResolveConfiguration?, serializationSession: SerializationSession?,
                              inclusionContext: OCInclusionContext?): ModuleMap {
    if (!check(root, configuration)) return BrokenModuleMap(configuration)
    return super.buildModuleMap(root, configuration, serializationSession, inclusionContext)
  }

  private fun check(root: ModuleMapRoot, configuration: OCResolveConfiguration?): Boolean {
    // The test hook runs first, so tests see every request, including ones with no configuration
    // or with a non-Xcode root.
    testOnlyCheck(root, configuration)
    if (configuration == null) return true

    val headersSearchRoot = root.root
    if (!XcodeModuleMaps.getInstance().isXcodeRoot(headersSearchRoot)) return true

    AppCodeModuleMapDiagnosticService.getInstance().registerBuildingNewModuleMapForXcodeRoot(root, configuration)
    // Xcode roots are registered for diagnostics first. Building is then refused whenever the
    // bundled zip cache has a root, and the caller returns a BrokenModuleMap.
    if (ModuleMapBundledCache.getInstance().zipCacheRoot != null) return false
    // Swift package configurations are built even without Xcode build settings, which the next
    // check requires of every other configuration.
    if (SwiftPackageManagerWorkspace.isSwiftPackageConfiguration(configuration)) return true
    if (XcodeMetaData.getInstance(configuration).getBuildSettings(configuration) == null) return false
    return true
  }

  private fun testOnlyCheck(root: ModuleMapRoot, configuration: OCResolveConfiguration?) {
    // Outside unit-test mode the consumer is ignored, even if one is set.
    if (!ApplicationManager.getApplication().isUnitTestMode) return
    buildModuleMapConsumer?.invoke(root, configuration)
  }

  @TestOnly
  fun setBuildModuleMapConsumer(disposableParent: Disposable, consumer: (root: ModuleMapRoot, configuration: OCResolveConfiguration?) -> Unit) {
    this.buildModuleMapConsumer = consumer
    // Resets the hook when the parent is disposed, so the consumer does not stay active after its
    // test.
    Disposer.register(disposableParent) {
      buildModuleMapConsumer = null
    }
  }
}
