/*
 * Resolves compiler flags for a target, SDK and build configuration from the workspace state's
 * conditional build settings, and memoizes each result. getCompilerFlags builds a Signature key.
 * computeIfAbsent then builds BuildSettings once per key by filtering the target's C and Swift
 * entries by platform and configuration. The language kind picks which list is returned. Nothing
 * is ever removed from the map, so later changes to the state's settings do not reach keys already
 * computed.
 */
package com.jetbrains.swift.swiftpm.project

import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import java.util.concurrent.ConcurrentHashMap

/**
 * A cache of [BuildSettings] for all targets, platforms and configurations
 */
class SwiftPackageTargetCompilerArgumentsCache(val state: SwiftPackageManagerWorkspace.State) {
  /**
   * Being a data class gives equality and hashing over all three fields, which the map key needs.
   */
  private data class Signature(
    val targetId: SwiftPackageManagerTargetId,
    val sdk: AppleSdkBase,
    val buildConfiguration: String,
  )

  private data class BuildSettings(
    val swiftTargetArgs: List<String>,
    val cTargetArgs: List<String>,
  )

  private val cache = ConcurrentHashMap<Signature, BuildSettings>()

  fun getCompilerFlags(
    languageKind: OCLanguageKind,
    sdk: AppleSdkBase,
    targetId: SwiftPackageManagerTargetId,
    buildConfiguration: String,
  ): List<String> {
    val buildSettings = cacheOrGetBuildSettings(sdk, buildConfiguration, targetId)
    /**
     * The settings are computed and cached before this check, even for kinds that end up with an
     * empty list.
     */
    return when (languageKind) {
      is SwiftLanguageKind -> buildSettings.swiftTargetArgs
      is CLanguageKind -> buildSettings.cTargetArgs
      else -> emptyList()
    }
  }

  private fun cacheOrGetBuildSettings(
    sdk: AppleSdkBase,
    buildConfiguration: String,
    targetId: SwiftPackageManagerTargetId,
  ): BuildSettings = cache.computeIfAbsent(Signature(targetId, sdk, buildConfiguration),
                                           ::computeBuildSettings)

  private fun computeBuildSettings(signature: Signature): BuildSettings {
    val swiftFlags = mutableListOf<String>()
    val cFlags = mutableListOf<String>()

    // A target missing from the state still caches a BuildSettings with two empty lists instead of
    // failing.
    val rawBuildSettings = state.targetToBuildSettings[signature.targetId] ?: return BuildSettings(swiftFlags, cFlags)

    collectMatchingFlags(signature, rawBuildSettings.cTargetBuildSettings, cFlags)
    collectMatchingFlags(signature, rawBuildSettings.swiftTargetBuildSettings, swiftFlags)

    return BuildSettings(swiftFlags, cFlags)
  }

  /**
   * Collects the flags whose conditions match the signature, matching by configuration and platform.
   */
  private fun collectMatchingFlags(
    signature: Signature,
    conditionalFlags: List<SwiftPackageManagerWorkspace.State.ConditionalBuildSettings>,
    outFlags: MutableList<String>,
  ) {
    for (flags in conditionalFlags) {
      // A null platform list or configuration matches everything. For example, an entry limited to
      // ["ios"] is skipped for a macOS SDK, whose id is "macos".
      val platformsMatch = flags.platformId == null || flags.platformId.contains(getSwiftPackagePlatformID(signature.sdk))
      if (platformsMatch && (flags.buildConfiguration == null || flags.buildConfiguration == signature.buildConfiguration)) {
        outFlags.addAll(flags.flags)
      }
    }
  }

  /**
   * This id is recomputed for every conditional entry checked rather than once per signature.
   */
  private fun getSwiftPackagePlatformID(sdk: AppleSdkBase): String {
    return when {
      sdk.isMacOS -> "macos"
      sdk.isIOS -> "ios"
      sdk.isTv -> "tvos"
      sdk.isWatch -> "watchos"
      sdk.isLinux -> "linux"
      sdk.isWindows -> "windows"
      else -> {
        SwiftPackageManagerLog.LOG.error("Can't get swift package platform id, unknown platform $sdk")
        ""
      }
    }
  }
}
