/*
 * Builds absolute paths to native libraries and executables shipped with Swift support, adding the
 * platform's file prefix and suffix and marking executables runnable. Both path builders go
 * through getBinPath, which picks a directory from how the IDE is running, and subclasses can
 * override that choice.
 */
package com.jetbrains.swift.libraries

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PlatformUtils
import java.io.File
import org.jetbrains.annotations.NonNls

open class SwiftPathManager {
  companion object {
    @JvmStatic
    fun getInstance(): SwiftPathManager {
      return ApplicationManager.getApplication().getService(SwiftPathManager::class.java)
    }
  }

  private val EXE_SUFFIX = if (SystemInfo.isWindows) ".exe" else ""
  private val LIB_PREFIX = if (SystemInfo.isWindows) "" else "lib"
  /**
   * For libName "foo", getLibPath ends in "libfoo.dylib" on macOS, "foo.dll" on Windows and
   * "libfoo.so" elsewhere.
   */
  private val LIB_SUFFIX = if (SystemInfo.isMac) ".dylib" else (if (SystemInfo.isWindows) ".dll" else ".so")

  fun getLibPath(@NonNls libName: String) = """${getBinPath()}${File.separator}$LIB_PREFIX${libName}$LIB_SUFFIX"""

  fun getExePath(@NonNls exeName: String): String {
    val exePath = """${getBinPath()}${File.separator}$exeName$EXE_SUFFIX"""
    // make sure the executable flag is set before the path is handed out
    FileUtil.setExecutable(File(exePath))
    return exePath
  }

  @NlsSafe
  protected open fun getBinPath(): String {
    // This check comes first, so a run from sources uses the home-path directory even under CLion.
    if (PluginManagerCore.isRunningFromSources()) {
      return FileUtil.join(PathManager.getHomePath(), "CIDR-appcode", "appcode", "bin")
    }

    if (PlatformUtils.isCLion()) {
      return FileUtil.join(PathManager.getPluginsPath(), "clion-swift", "native",
                           if (SystemInfo.isMac) "mac" else (if (SystemInfo.isWindows) "win" else "linux"))
    }

    // Any other IDE falls back to the platform's own bin directory.
    return PathManager.getBinPath()
  }
}
