/*
 * Maps a resolve configuration's SDK to one of the shared platform instances of
 * AppCodeModuleMapApplePlatformTypes, and finds them again by name.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.jetbrains.cidr.lang.modulemap.ModuleMapLog
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor

class AppCodeModuleMapApplePlatformTypeProvider : ModuleMapPlatformTypeProvider {
  override fun getPlatform(configuration: OCResolveConfiguration): AppCodeModuleMapApplePlatformType? {
    val sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration)
    // A configuration with no SDK info gets null, and no error is logged.
    if (sdk == null) return null

    val service = AppCodeModuleMapApplePlatformTypes.service
    // Branches are tried in order, so Mac Catalyst wins over any later flag that is also true for
    // the same SDK.
    return when {
      sdk.isMacCatalyst -> service.catalyst
      sdk.isIOSDevice -> service.ios
      sdk.isIOSSimulator -> service.iosSimulator
      sdk.isTvDevice -> service.tvos
      sdk.isTvSimulator -> service.tvosSimulator
      sdk.isWatchDevice -> service.watchos
      sdk.isWatchSimulator -> service.watchosSimulator
      sdk.isMacOS -> service.macos
      else -> {
        ModuleMapLog.LOG.error("Unknown sdk for $configuration")
        null
      }
    }
  }

  override fun getPlatformByName(name: String): ModuleMapPlatformType {
    // Throws NullPointerException if no platform has this exact name; for example "IOS" matches
    // but "iOS" does not.
    return AppCodeModuleMapApplePlatformTypes.service.values.firstOrNull { it.name == name }!!
  }
}
