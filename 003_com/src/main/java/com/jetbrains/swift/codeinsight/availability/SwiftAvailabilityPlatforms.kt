/*
 * Holds the platform names used as keys in availability checks, plus two fixed name sets: the
 * recognised names, and the same names with the legacy OSX spellings added. The legacy names are
 * accepted here, but SwiftAvailability.isAvailable looks them up under their macOS keys.
 */
package com.jetbrains.swift.codeinsight.availability

import com.intellij.openapi.util.NlsSafe

object SwiftAvailabilityPlatforms {
  @NlsSafe
  const val wildCard = "*"
  @NlsSafe
  const val swift = "swift"
  @NlsSafe
  const val macOS = "macOS"
  @NlsSafe
  const val macOSApplicationExtension = "macOSApplicationExtension"
  @NlsSafe
  const val iOS = "iOS"
  @NlsSafe
  const val iOSApplicationExtension = "iOSApplicationExtension"
  @NlsSafe
  const val macCatalyst = "macCatalyst"
  @NlsSafe
  const val macCatalystApplicationExtension = "macCatalystApplicationExtension"
  @NlsSafe
  const val tvOS = "tvOS"
  @NlsSafe
  const val tvOSApplicationExtension = "tvOSApplicationExtension"
  @NlsSafe
  const val watchOS = "watchOS"
  @NlsSafe
  const val watchOSApplicationExtension = "watchOSApplicationExtension"
  @NlsSafe
  const val linux = "Linux"
  @NlsSafe
  const val windows = "Windows"

  /**
   * The wildcard is part of the set, and "OpenBSD" appears only as a literal with no matching
   * constant.
   */
  private val ALL: Set<String> = setOf(wildCard, macOS, macOSApplicationExtension, iOS, iOSApplicationExtension, tvOS,
                                 tvOSApplicationExtension, watchOS, watchOSApplicationExtension, macCatalyst,
                                 macCatalystApplicationExtension, windows, "OpenBSD", linux)

  /**
   * The two legacy names are added on top of ALL; they are not swapped in for the macOS names.
   */
  private val ALL_WITH_LEGACY_NAMES: Set<String> = ALL + setOf("OSX", "OSXApplicationExtension")

  @JvmStatic
  fun getAll(): Set<String> = ALL

  @JvmStatic
  fun getAllWithLegacyNames(): Set<String> = ALL_WITH_LEGACY_NAMES
}
