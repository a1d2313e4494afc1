/*
 * Finds the host Swift SDK platform's XCTest directory by reading XCTEST_VERSION from the platform
 * Info.plist and resolving Developer/Library/XCTest-<version> under the platform root. Both values
 * are computed lazily once per instance, so a null from a missing SDK, unreadable plist or absent
 * key stays cached.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.AppleSdkManagerBase
import com.jetbrains.cidr.xcode.InvalidSpecException
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import java.io.File
import java.io.IOException
import kotlin.io.readBytes

class XCTestWindowsLocator {
  companion object {
    fun getInstance(): XCTestWindowsLocator? {
      return ApplicationManager.getApplication().getService(XCTestWindowsLocator::class.java)
    }
  }

  /**
   * Looked up on every access rather than stored, so each lazy value asks the SDK manager for the
   * current host SDK.
   */
  private val sdk: AppleSdkBase?
    get() = AppleSdkManagerBase.getInstance().hostSwiftSdk

  val xctestVersion: String? by lazy {
    val platformInfoPlist = sdk?.getPlatformRootSubFilePath("Info.plist")

    if (platformInfoPlist == null) {
      SwiftPackageManagerLog.LOG.warn("failed to find platform Info.plist file")
      return@lazy null;
    }

    try {
      val plist = XMLPlistDriver().read(platformInfoPlist.readBytes())
      // Only the DefaultProperties dictionary is searched; if it or the XCTEST_VERSION key is
      // missing, the version is null.
      val plistDictionary = plist.getDictionary("DefaultProperties", null)

      return@lazy plistDictionary?.getString("XCTEST_VERSION")
    } catch (ex: InvalidSpecException) {
      SwiftPackageManagerLog.LOG.warn("cannot read platform Info.plist file ${platformInfoPlist.path}", ex)
      return@lazy null;
    } catch (ex: IOException) {
      SwiftPackageManagerLog.LOG.warn("cannot read platform Info.plist file ${platformInfoPlist.path}", ex)
      return@lazy null;
    }
  }

  val xctestDir: File? by lazy {
    val version = xctestVersion ?: return@lazy null

    sdk?.getPlatformRootSubFilePath("Developer")?.resolve("Library")?.resolve("XCTest-$version")
  }
}
