/*
 * Builds absolute paths to native executables and shared libraries by joining a per-product bin
 * directory with platform-specific name prefixes and suffixes. getBinPath picks that directory.
 * When running from sources it uses a fixed location under the home path. In CLion it uses a
 * per-OS native folder under the plugins path, and in AppCode the IDE bin directory. Otherwise it
 * uses the plugin's "bin" resource, falling back to the IDE bin directory. getExePath also marks
 * the file executable before returning its path.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.PluginPathManager
import com.intellij.openapi.components.service
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PlatformUtils
import org.jetbrains.annotations.NonNls
import java.io.File

class SwiftPathManager {
  private val EXE_SUFFIX: String = if (SystemInfo.isWindows) ".exe" else ""
  private val LIB_PREFIX: String = if (SystemInfo.isWindows) "" else "lib"
  /**
   * For example, getLibPath("foo") yields libfoo.so on Linux, libfoo.dylib on macOS and foo.dll on
   * Windows.
   */
  private val LIB_SUFFIX: String = if (SystemInfo.isMac) ".dylib" else if (SystemInfo.isWindows) ".dll" else ".so"

  fun getLibPath(@NonNls libName: String): String {
    return getBinPath() + File.separator + LIB_PREFIX + libName + LIB_SUFFIX
  }

  fun getExePath(@NonNls exeName: String): String {
    val path = getBinPath() + File.separator + exeName + EXE_SUFFIX
    // Runs on every call, and the path is returned whatever the outcome of setting the flag.
    FileUtil.setExecutable(File(path))
    return path
  }

  @NlsSafe
  private fun getBinPath(): String {
    return when {
      // Checked first, so a source run overrides the product-specific branches below.
      PluginManagerCore.isRunningFromSources() -> {
        FileUtil.join(PathManager.getHomePath(), "CIDR-appcode", "appcode", "bin")
      }
      PlatformUtils.isCLion() -> {
        // native binaries are shipped per OS inside the plugin directory
        FileUtil.join(PathManager.getPluginsPath(), "clion-swift", "native", when {
          SystemInfo.isMac -> "mac"
          SystemInfo.isWindows -> "win"
          else -> "linux"
        })
      }
      PlatformUtils.isAppCode() -> {
        PathManager.getBinPath()
      }
      else -> {
        // A null resource lookup falls back to the IDE bin directory.
        PluginPathManager.getPluginResource(SwiftPathManager::class.java, "bin")?.path ?: PathManager.getBinPath()
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): SwiftPathManager = service()
  }
}
