/*
 * Fallback layout for unsupported platforms. It has no default directory and logs a warning on
 * each request. It accepts no directory.
 */
package com.jetbrains.swift.swiftpm.toolchain

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftLanguageBundle
import java.io.File

object SwiftUnknownToolchainLayout : SwiftToolchainLayout {
  override fun getDefaultToolchainDir(): File? {
    OCLog.LOG.warn("Swift toolchain is not supported on current platform")
    return null
  }

  override fun isToolchainDir(dir: File): Boolean = false

  /**
   * Overrides the default check so that callers get a platform-not-supported message instead of an
   * invalid-path message.
   */
  override fun isToolchainSupported(toolchainDir: File, errorMessages: MutableList<String>?): Boolean {
    errorMessages?.add(SwiftLanguageBundle.message("settings.swift.platformIsNotSupported"))
    return false
  }
}
