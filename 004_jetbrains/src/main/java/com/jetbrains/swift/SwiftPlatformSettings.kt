/*
 * Decides whether a directory holds a usable Swift toolchain for the host OS and supplies a
 * default toolchain directory. A private delegate is picked once, testing Linux first and then
 * macOS, and every static entry point forwards to it or compares against it. Full validation runs
 * in a fixed order: a non-null directory, a supported platform, a path holding the platform's
 * marker file and a readable Swift version, and then the platform's own extra check. A failing
 * step may put a localized message into the caller's Ref, and the steps after it do not run.
 */
package com.jetbrains.swift

import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.component1
import com.intellij.openapi.util.component2
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.CLionSwiftCommonBundle
import com.jetbrains.cidr.lang.OCLog
import java.io.File
import java.io.IOException
import java.util.Properties

abstract class SwiftPlatformSettings {

  private interface SwiftPlatformSettingsDelegate {
    fun getDefaultToolchainDir(): File?

    fun isPlatformToolchainFileExists(toolchainPath: String): Boolean

    /**
     * Short-circuits on the first failing check, so errorMessages holds only that step's text. A
     * null directory fails without setting any message.
     */
    fun isSwiftToolchainSupported(toolchainDir: File?, errorMessages: Ref<String>?): Boolean {
      return toolchainDir != null &&
             isPlatformSupported(errorMessages) &&
             isValidToolchainPath(toolchainDir.absolutePath, errorMessages) &&
             checkIsSwiftToolchainSupported(toolchainDir, errorMessages)
    }

    fun checkIsSwiftToolchainSupported(toolchainDir: File, errorMessages: Ref<String>?): Boolean
  }

  companion object {
    private const val SWIFT_SETTINGS_FILE = "META-INF/SwiftSettings.properties"
    private const val DEFAULT_LINUX_TOOLCHAIN_PATH = ""
    private const val DEFAULT_OSX_TOOLCHAIN_PATH = "/Library/Developer/Toolchains/swift-latest.xctoolchain/"

    private val linuxPlatformSettings = object : SwiftPlatformSettingsDelegate {

      private val defaultToolchainDir = File(DEFAULT_LINUX_TOOLCHAIN_PATH)

      override fun isPlatformToolchainFileExists(toolchainPath: String) =
        FileUtil.exists(FileUtil.join(toolchainPath, "usr/lib/swift/linux/libswiftCore.so"))

      override fun getDefaultToolchainDir() = defaultToolchainDir

      override fun checkIsSwiftToolchainSupported(toolchainDir: File, errorMessages: Ref<String>?): Boolean {
        // A toolchain that ships the in-process SourceKit library passes without any version
        // check.
        if (File(toolchainDir, "usr/lib/libsourcekitdInProc.so").exists()) return true
        // Without in-process SourceKit only a release build of the configured Linux Swift version is accepted
        val (version, extraInfo) = SwiftCompilerSettings.getSwiftCompilerVersionAndExtraInfo(toolchainDir.absolutePath)
        val recommendedVersion = getLinuxSupportedSwiftVersion()
        // With no configured version, every toolchain passes. Example: configured 5.2 and a
        // compiler reporting 5.2 without "RELEASE" in its extra info fails, and the message
        // suggests 5.2.
        if (recommendedVersion != null && (recommendedVersion != version || !extraInfo.contains("RELEASE"))) {
          errorMessages?.set(StringUtil.join(CLionSwiftCommonBundle.message("settings.clion.swift.versionIsNotSupported"),
                                             "<br>",
                                             CLionSwiftCommonBundle.message("settings.clion.swift.considerUseVersion", recommendedVersion),
                                             "<br>"))
          return false
        }
        return true
      }

      // Reads linux.swift.version from the properties resource found through SwiftSettings' class
      // loader. The return inside use leaves the whole function. A missing resource or property,
      // or an IOException while loading, yields null.
      private fun getLinuxSupportedSwiftVersion(): Version? {
        val properties = Properties()
        try {
          SwiftSettings::class.java.classLoader.getResourceAsStream(SWIFT_SETTINGS_FILE)?.use { inputStream ->
            properties.load(inputStream)
            return properties.getProperty("linux.swift.version")?.let {
              Version.parseVersion(it)
            }
          }
        } catch (ignored: IOException) {
        }

        return null
      }

    }

    private val macPlatformSettings = object : SwiftPlatformSettingsDelegate {

      private val defaultToolchainDir = File(DEFAULT_OSX_TOOLCHAIN_PATH)

      override fun isPlatformToolchainFileExists(toolchainPath: String) =
        FileUtil.exists(FileUtil.join(toolchainPath, "usr/lib/sourcekitd.framework"))

      override fun getDefaultToolchainDir() = defaultToolchainDir

      // macOS adds no check beyond the shared ones.
      override fun checkIsSwiftToolchainSupported(toolchainDir: File, errorMessages: Ref<String>?) = true
    }

    /**
     * Fallback for any other OS, which rejects every path and every toolchain.
     */
    private val unknownPlatformSettings = object : SwiftPlatformSettingsDelegate {
      override fun isPlatformToolchainFileExists(toolchainPath: String) = false

      override fun getDefaultToolchainDir(): File? {
        OCLog.LOG.warn("Swift toolchain is not supported on current platform")
        return null
      }

      override fun checkIsSwiftToolchainSupported(toolchainDir: File, errorMessages: Ref<String>?): Boolean = false

    }

    /**
     * Chosen once when the companion initializes.
     */
    private val instance = when {
      SystemInfo.isLinux -> linuxPlatformSettings
      SystemInfo.isMac -> macPlatformSettings
      else -> unknownPlatformSettings
    }

    /**
     * Computed once at initialization, so on an unsupported platform the warning is logged at that
     * point and the value stays null.
     */
    @JvmStatic
    val defaultToolchainDir: File? = instance.getDefaultToolchainDir()

    @JvmStatic
    fun isPlatformSupported(errorMessages: Ref<String>?): Boolean {
      // Support is decided by identity comparison against the fallback delegate.
      val isSupported = instance !== unknownPlatformSettings
      if (!isSupported) {
        errorMessages?.set(CLionSwiftCommonBundle.message("settings.clion.swift.platformIsNotSupported"))
      }
      return isSupported
    }

    @JvmStatic
    fun isPlatformToolchainFileExists(toolchainPath: String) = instance.isPlatformToolchainFileExists(toolchainPath)

    @JvmStatic
    fun isValidToolchainPath(toolchainPath: String?, errorMessages: Ref<String>?): Boolean {
      // A null path fails without setting a message. A non-null path needs both the platform
      // marker file and a Swift version that can be read from it.
      if (toolchainPath != null) {
        if (isPlatformToolchainFileExists(toolchainPath)
            && SwiftCompilerSettings.getSwiftVersionOrNull(File(toolchainPath)) != null) {
          return true
        }
        errorMessages?.set(CLionSwiftCommonBundle.message("settings.clion.swift.pathIsNotSetCorrectly"))
      }
      return false
    }

    @JvmStatic
    fun isSwiftToolchainSupported(toolchainDir: File?, errorMessages: Ref<String>?) =
      instance.isSwiftToolchainSupported(toolchainDir, errorMessages)

  }
}
