/*
 * Builds platform-qualified directory names for Swift package and Xcode builds.
 * appendPlatformSpecificName gets the SDK from a resolve configuration, asks
 * getEffectivePlatformName for a suffix and appends it to a subdirectory name. hasXcodeProjectDirs
 * checks a project's base directory for Xcode project or workspace entries.
 */
package com.jetbrains.swift.swiftpm.xcode

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import java.io.File

// Returns null unless the platform-specific directory exists or takeIfAbsent is set
fun appendPlatformSpecificName(parentDir: File, subdirName: String, configuration: OCResolveConfiguration, takeIfAbsent: Boolean = false): File? {
  val sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration)
  // A null suffix leaves subdirName unchanged, so a macOS SDK maps to the bare name, such as
  // "Debug".
  val platformSpecificSubdir = subdirName + (getEffectivePlatformName(sdk, configuration) ?: "")
  return File(parentDir, platformSpecificSubdir)
    .takeIf { takeIfAbsent || it.isDirectory }
}

fun getEffectivePlatformName(sdk: AppleSdkBase?, configuration: OCResolveConfiguration): String? =
  if (SwiftPackageManagerWorkspace.isSwiftPackageConfiguration(configuration)) {
    // The dash is added only in this branch; the Xcode branch uses the build-settings value
    // exactly as returned.
    sdk?.getEffectivePlatformName()?.let { "-$it" }
  } else {
    XcodeMetaData.getInstance(configuration).getBuildSettings(configuration)?.getEffectivePlatformName()
  }

fun AppleSdkBase.getEffectivePlatformName() =
  when {
    // Mac Catalyst is tested before macOS, so a Catalyst SDK gets its own suffix instead of none.
    isMacCatalyst -> "maccatalyst"
    isMacOS -> null
    else -> platformName
  }

fun hasXcodeProjectDirs(project: Project): Boolean {
  val packageDir: String = project.basePath ?: return false
  // listFiles returns null when the base path is not a readable directory, and the elvis then
  // yields false.
  return File(packageDir).listFiles()
           ?.filter { it.exists() && (FileUtil.extensionEquals(it.absolutePath, "xcodeproj") || FileUtil.extensionEquals(it.absolutePath, "xcworkspace")) }
           ?.isNotEmpty()
         ?: false
}
