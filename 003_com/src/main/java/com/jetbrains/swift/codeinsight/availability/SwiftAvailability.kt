/*
 * Models which platforms a configuration or declaration is available on, with a minimum version
 * per platform plus a wildcard flag that answers for any platform not in the map. isAvailable maps
 * the legacy OSX spellings to their macOS names, looks the platform up and compares versions, or
 * falls back to the wildcard flag when the platform is missing. Private helpers group each Apple
 * platform with its application-extension variants. isAvailableOnApplePlatforms joins those groups
 * with OR. infer reads the element's active configuration from the compiler settings, or returns
 * UNLIMITED when there is none.
 */
package com.jetbrains.swift.codeinsight.availability

import com.intellij.openapi.util.Version
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import org.jetbrains.annotations.NonNls

data class SwiftAvailability(val versions: Map<String, Version>,
                             val hasWildcard: Boolean) {
  /**
   * Builds a single-platform availability with no wildcard, so a query for any other platform
   * returns false.
   */
  constructor(@NonNls platform: String, version: Version): this(mapOf(platform to version), hasWildcard = false)

  fun isAvailable(platform: String, version: Version): Boolean {
    // Legacy OSX platform names are looked up under their macOS equivalents.
    val actualPlatform =
      if (platform == SwiftAvailabilityPlatforms.macOS || platform == "OSX") SwiftAvailabilityPlatforms.macOS
      else if (platform == SwiftAvailabilityPlatforms.macOSApplicationExtension || platform == "OSXApplicationExtension") SwiftAvailabilityPlatforms.macOSApplicationExtension
      else platform
    val availableVersion = versions[actualPlatform]
    // The stored version must be at least the queried one: with iOS mapped to 15,
    // isAvailable("iOS", 13) is true and isAvailable("iOS", 16) is false.
    return if (availableVersion == null) hasWildcard else availableVersion >= version
  }

  private fun isMacOS(version: Version): Boolean {
    return isAvailable(SwiftAvailabilityPlatforms.macOS, version) ||
           isAvailable(SwiftAvailabilityPlatforms.macOSApplicationExtension, version)
  }

  /**
   * Mac Catalyst and its extension are tested against the same version as iOS.
   */
  private fun isIOSOrCatalyst(version: Version): Boolean {
    return isAvailable(SwiftAvailabilityPlatforms.iOS, version) ||
           isAvailable(SwiftAvailabilityPlatforms.iOSApplicationExtension, version) ||
           isAvailable(SwiftAvailabilityPlatforms.macCatalyst, version) ||
           isAvailable(SwiftAvailabilityPlatforms.macCatalystApplicationExtension, version)
  }

  private fun isTvOS(version: Version): Boolean {
    return isAvailable(SwiftAvailabilityPlatforms.tvOS, version) ||
           isAvailable(SwiftAvailabilityPlatforms.tvOSApplicationExtension, version)
  }

  private fun isWatchOS(version: Version): Boolean {
    return isAvailable(SwiftAvailabilityPlatforms.watchOS, version) ||
           isAvailable(SwiftAvailabilityPlatforms.watchOSApplicationExtension, version)
  }

  /**
   * Each family is tested with its own version, and one matching family is enough; with UNLIMITED
   * every call returns true, because every lookup falls back to the wildcard.
   */
  fun isAvailableOnApplePlatforms(iOSOrCatalyst: Version, macOS: Version, watchOS: Version, tvOS: Version): Boolean {
    return isIOSOrCatalyst(iOSOrCatalyst) ||
           isMacOS(macOS) ||
           isWatchOS(watchOS) ||
           isTvOS(tvOS)
  }

  companion object {
    @JvmField
    val UNLIMITED = SwiftAvailability(emptyMap(), hasWildcard = true)

    @JvmStatic
    fun infer(element: PsiElement): SwiftAvailability {
      // With no active configuration there is nothing to restrict, so every platform and version
      // counts as available.
      val configuration = SwiftConfigurationUtil.getActiveConfiguration(element) ?: return UNLIMITED
      return SwiftCompilerSettings.getInstance().getAvailability(configuration)
    }
  }
}
