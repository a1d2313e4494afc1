// Stand-in for the IDE platform: the host's folders (system properties idea.config.path, idea.system.path).
package com.intellij.openapi.application

import java.io.File

object PathManager {
  private fun base(): String = System.getProperty("idea.home.path") ?: File(System.getProperty("user.home"), ".swift-host").path

  @JvmStatic fun getConfigPath(): String = System.getProperty("idea.config.path") ?: File(base(), "config").path
  @JvmStatic fun getSystemPath(): String = System.getProperty("idea.system.path") ?: File(base(), "system").path
  @JvmStatic fun getLogPath(): String = File(getSystemPath(), "log").path
  @JvmStatic fun getTempPath(): String = File(getSystemPath(), "tmp").path
  @JvmStatic fun getHomePath(): String = base()
  @JvmStatic fun getHomePath(insideIde: Boolean): String = base()
  /** The system folder another product of the same kind would use (a sibling of this host's). */
  @JvmStatic fun getDefaultSystemPathFor(selector: String): String = File(File(base()).parentFile, selector).path
  @JvmStatic fun getBinPath(): String = System.getProperty("idea.bin.path") ?: File(base(), "bin").path
  @JvmStatic fun getPluginsPath(): String = System.getProperty("idea.plugins.path") ?: File(getConfigPath(), "plugins").path
}
