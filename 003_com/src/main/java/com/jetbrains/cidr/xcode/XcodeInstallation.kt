package com.jetbrains.cidr.xcode

import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.cidr.xcode.plist.PlistDriver
import java.io.File

/**
 * One Xcode installation: an `Xcode.app` folder. Its version comes from `Contents/version.plist`
 * (`CFBundleShortVersionString`, `ProductBuildVersion`), read once. Two installations are equal when their base paths are.
 */
class XcodeInstallation(val baseFile: File) {
  val basePath: String = baseFile.path

  private val versionPlist: Plist? by lazy {
    File(baseFile, "Contents/version.plist").takeIf { it.isFile }?.let { PlistDriver.readAnyFormatSafe(it) }
  }

  /** The folder exists. */
  val isInstalled: Boolean
    get() = baseFile.isDirectory

  /** Installed, and its version can be read. */
  val isValid: Boolean
    get() = isInstalled && versionPlist?.getString("CFBundleShortVersionString") != null

  /** The marketing version, e.g. `15.2`; empty when unknown. */
  val version: String
    get() = versionPlist?.getString("CFBundleShortVersionString") ?: ""

  /** The build, e.g. `15C500b`; empty when unknown. */
  val buildVersionString: String
    get() = versionPlist?.getString("ProductBuildVersion") ?: ""

  /** The version as shown to the user, e.g. `15.2 (15C500b)`. */
  val displayVersion: String
    get() = when {
      version.isEmpty() -> baseFile.name
      buildVersionString.isEmpty() -> version
      else -> "$version ($buildVersionString)"
    }

  /** Xcode's preferences (`~/Library/Preferences/com.apple.dt.Xcode.plist`); empty where there are none. */
  val settings: Plist by lazy {
    val file = File(System.getProperty("user.home"), "Library/Preferences/com.apple.dt.Xcode.plist")
    (if (file.isFile) PlistDriver.readAnyFormatSafe(file) else null) ?: Plist()
  }

  /** The preferences key of the application-wide custom build settings. */
  val buildSettingsKey: String
    get() = "IDEApplicationwideBuildSettings"

  /** The major version number, or null when the version is unknown. */
  val majorVersion: Int?
    get() = version.substringBefore('.').toIntOrNull()

  /**
   * Null when this version is supported; otherwise the problem, as a text to show.
   */
  fun isSupportedVersion(): String? {
    val major = majorVersion ?: return "Cannot determine the version of Xcode at $basePath"
    return if (major < MIN_SUPPORTED_MAJOR_VERSION) "Xcode $displayVersion is not supported; use Xcode $MIN_SUPPORTED_MAJOR_VERSION or later" else null
  }

  override fun equals(other: Any?): Boolean = other is XcodeInstallation && other.basePath == basePath

  override fun hashCode(): Int = basePath.hashCode()

  override fun toString(): String = "Xcode $displayVersion at $basePath"

  companion object {
    const val MIN_SUPPORTED_MAJOR_VERSION: Int = 12
  }
}
