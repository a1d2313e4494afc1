package com.jetbrains.cidr.xcode.frameworks

import com.jetbrains.cidr.xcode.Dictionary
import com.jetbrains.cidr.xcode.plist.PlistDriver
import java.nio.file.Path

/**
 * An `.xcframework` bundle: its `Info.plist` lists the library slices (`AvailableLibraries`), each for one platform
 * (`SupportedPlatform`, with `SupportedPlatformVariant` `simulator`/`maccatalyst`) and a set of architectures.
 */
open class XCFrameworkBase(val rootFile: Path) {
  /** The slice's framework (or library) path for the SDK and architectures, or null when no slice fits. */
  fun resolveFrameworkRoot(sdk: AppleSdk, architectures: Set<String>): Path? {
    val info = PlistDriver.readAnyFormatSafe(rootFile.resolve("Info.plist").toFile()) ?: return null
    val (platform, variant) = xcframeworkPlatform(sdk) ?: return null
    for (library in info.getAttributeList("AvailableLibraries", Dictionary::class.java, emptyList())) {
      if (library.getString("SupportedPlatform") != platform) continue
      if (library.getString("SupportedPlatformVariant") != variant) continue
      val archs = library.getAttributeList("SupportedArchitectures", String::class.java, emptyList())
      if (architectures.isNotEmpty() && archs.none { it in architectures }) continue
      val identifier = library.getString("LibraryIdentifier") ?: continue
      val libraryPath = library.getString("LibraryPath") ?: continue
      return rootFile.resolve(identifier).resolve(libraryPath)
    }
    return null
  }

  override fun equals(other: Any?): Boolean = other is XCFrameworkBase && other.javaClass == javaClass && other.rootFile == rootFile

  override fun hashCode(): Int = rootFile.hashCode()

  override fun toString(): String = rootFile.toString()

  private fun xcframeworkPlatform(sdk: AppleSdk): Pair<String, String?>? {
    val catalyst = sdk.variant == "iosmac" || sdk.variant == "maccatalyst"
    return when (sdk.platformType) {
      ApplePlatform.Type.MACOS -> if (catalyst) "ios" to "maccatalyst" else "macos" to null
      ApplePlatform.Type.IOS -> "ios" to null
      ApplePlatform.Type.IOS_SIMULATOR -> "ios" to "simulator"
      ApplePlatform.Type.TVOS -> "tvos" to null
      ApplePlatform.Type.TVOS_SIMULATOR -> "tvos" to "simulator"
      ApplePlatform.Type.WATCH -> "watchos" to null
      ApplePlatform.Type.WATCH_SIMULATOR -> "watchos" to "simulator"
      ApplePlatform.Type.DRIVERKIT -> "driverkit" to null
      else -> null
    }
  }
}
