/*
 * Works out the Swift module name and the Objective-C interface header name for an Xcode resolve
 * configuration by walking a chain of build settings. SWIFT_MODULE_NAME falls back to
 * PRODUCT_MODULE_NAME, which falls back to PRODUCT_NAME, which falls back to the target name. Each
 * level of the chain is cached on the configuration under its own key and recomputed when the
 * build settings tracker reports a change. Every public entry point asserts read access before it
 * touches the cache.
 */
package com.jetbrains.swift.bridging

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.text.nullize
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting
import com.jetbrains.cidr.xcode.model.PBXTarget
import com.jetbrains.cidr.xcode.model.XCBuildSettings
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers

object SwiftBridgingUtil {

  private val SWIFT_NAME_KEY =
    Key.create<CachedValue<String>>("SWIFT_NAME_KEY")

  private val MODULE_NAME_KEY =
    Key.create<CachedValue<String>>("MODULE_NAME_KEY")

  private val PRODUCT_NAME_KEY =
    Key.create<CachedValue<String>>("PRODUCT_NAME_KEY")

  private val SWIFT_INTERFACE_HEADER_NAME_KEY =
    Key.create<CachedValue<String>>("SWIFT_INTERFACE_HEADER_NAME_KEY")

  /**
   * Never returns null: if the whole setting chain yields nothing, the given target's name is
   * used.
   */
  @JvmStatic
  fun getSwiftModuleName(config: OCResolveConfiguration, target: PBXTarget): String {
    return getSwiftModuleName(config) ?: target.name
  }

  @JvmStatic
  fun getSwiftModuleName(config: OCResolveConfiguration): String? {
    ApplicationManager.getApplication().assertReadAccessAllowed()

    // The value is cached on the configuration itself under SWIFT_NAME_KEY, and the build settings
    // tracker is its only dependency. A build settings change drops the cache, so the next call
    // reruns the inference.
    return CachedValuesManager.getManager(config.project).getCachedValue(config, SWIFT_NAME_KEY, {
      val swiftModuleName = inferSwiftModuleName(config)
      CachedValueProvider.Result.create(
        swiftModuleName,
        XcodeProjectTrackers.getInstance(config.project).getBuildSettingsTracker()
      )
    }, false)
  }

  @JvmStatic
  fun getSwiftInterfaceHeaderName(config: OCResolveConfiguration): String? {
    ApplicationManager.getApplication().assertReadAccessAllowed()

    return CachedValuesManager.getManager(config.project).getCachedValue(config, SWIFT_INTERFACE_HEADER_NAME_KEY, {
      val swiftInterfaceHeaderName = inferSwiftInterfaceHeaderName(config)
      CachedValueProvider.Result.create(
        swiftInterfaceHeaderName,
        XcodeProjectTrackers.getInstance(config.project).getBuildSettingsTracker()
      )
    }, false)
  }

  /**
   * Takes SWIFT_MODULE_NAME when it is set. Otherwise it defers to the separately cached product
   * module name.
   */
  private fun inferSwiftModuleName(config: OCResolveConfiguration): String? {
    val xcodeMetaData = XcodeMetaData.getInstance(config)

    val buildSettings: XCBuildSettings? = xcodeMetaData.getBuildSettings(config)
    if (buildSettings != null) {
      val moduleName = buildSettings.getBuildSetting("SWIFT_MODULE_NAME")?.string
      if (moduleName != null) {
        return moduleName
      }
    }

    return getProductModuleName(config)
  }

  @JvmStatic
  private fun getProductModuleName(config: OCResolveConfiguration): String? {
    ApplicationManager.getApplication().assertReadAccessAllowed()

    // This is a separate cache entry from the Swift module name. Both entries expire on the same
    // tracker, so they stay consistent after a settings change.
    return CachedValuesManager.getManager(config.project).getCachedValue(config, MODULE_NAME_KEY, {
      val productModuleName = inferProductModuleName(config)
      CachedValueProvider.Result.create(
        productModuleName,
        XcodeProjectTrackers.getInstance(config.project).getBuildSettingsTracker()
      )
    }, false)
  }

  /**
   * Takes PRODUCT_MODULE_NAME when it is set. Otherwise it falls through to the cached product
   * name.
   */
  private fun inferProductModuleName(config: OCResolveConfiguration): String? {
    val xcodeMetaData = XcodeMetaData.getInstance(config)

    val buildSettings: XCBuildSettings? = xcodeMetaData.getBuildSettings(config)
    if (buildSettings != null) {
      val moduleName = buildSettings.getBuildSetting("PRODUCT_MODULE_NAME")?.string
      if (moduleName != null) {
        return moduleName
      }
    }

    return getProductName(config)
  }

  private fun getProductName(config: OCResolveConfiguration): String? {
    ApplicationManager.getApplication().assertReadAccessAllowed()

    return CachedValuesManager.getManager(config.project).getCachedValue(config, PRODUCT_NAME_KEY, {
      val productName = inferProductName(config)
      CachedValueProvider.Result.create(
        productName,
        XcodeProjectTrackers.getInstance(config.project).getBuildSettingsTracker()
      )
    }, false)
  }

  /**
   * The target is looked up before the settings are read, but it is used only when PRODUCT_NAME is
   * absent. If there is no build configuration either, the result is null.
   */
  private fun inferProductName(config: OCResolveConfiguration): String? {
    val xcodeMetaData = XcodeMetaData.getInstance(config)

    val buildSettings: XCBuildSettings? = xcodeMetaData.getBuildSettings(config)
    val target: PBXTarget? = xcodeMetaData.getBuildConfigurationFor(config)?.target

    if (buildSettings != null) {
      val moduleName = buildSettings.getBuildSetting("PRODUCT_NAME")?.string
      if (moduleName != null) {
        return moduleName
      }
    }

    return target?.name
  }

  private fun inferSwiftInterfaceHeaderName(config: OCResolveConfiguration): String? {
    val xcodeMetaData = XcodeMetaData.getInstance(config)

    val buildSettings: XCBuildSettings? = xcodeMetaData.getBuildSettings(config)
    val headerNameSetting: BuildSetting? = buildSettings?.getBuildSetting("SWIFT_OBJC_INTERFACE_HEADER_NAME")
    // An empty setting is treated the same as a missing one, so it goes to the defaulting below
    // instead of producing an empty name.
    val headerName = if (buildSettings != null && headerNameSetting != null) headerNameSetting.string.nullize() else null

    // Without a target, the declared name is returned as is, possibly null, and no module-based
    // default or framework prefix is applied.
    val target = xcodeMetaData.getTargetFor(config) ?: return headerName

    // A declared name starting with "-" is a suffix to the module name; framework headers live under the product directory
    val actualHeaderName = when {
      // For example, with module name App: no setting gives App-Swift.h, a setting of -Bridge.h
      // gives App-Bridge.h, and Custom.h stays Custom.h.
      headerName == null -> "${getSwiftModuleName(config)}-Swift.h"
      headerName.startsWith("-") -> "${getSwiftModuleName(config)}$headerName"
      else -> headerName
    }
    // For a framework target with product name Kit, App-Swift.h becomes Kit/App-Swift.h. Other
    // targets get no prefix.
    val productName = if (target.isFramework) "${getProductName(config)!!}/" else ""
    return "$productName$actualHeaderName"
  }
}
