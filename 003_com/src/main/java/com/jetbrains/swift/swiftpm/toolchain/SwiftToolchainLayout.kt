/*
 * Describes where a platform's Swift toolchain lives and how to validate one. getInstance looks up
 * the layout as an application service and falls back to SwiftUnknownToolchainLayout.
 */
package com.jetbrains.swift.swiftpm.toolchain

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftLanguageBundle
import java.io.File

interface SwiftToolchainLayout {
  fun getDefaultToolchainDir(): File? =
    TOOLCHAIN_PATH?.let { File(it) }

  fun isToolchainDir(dir: File): Boolean

  /**
   * A directory passes only if isToolchainDir accepts it and a Swift version can be read from it.
   * On failure, one invalid-path message is added when a list is given.
   */
  fun isToolchainSupported(toolchainDir: File, errorMessages: MutableList<String>?): Boolean =
    if (!isToolchainDir(toolchainDir) || SwiftCompilerSettings.getSwiftVersionOrNull(toolchainDir) == null) {
      errorMessages?.add(SwiftLanguageBundle.message("settings.swift.toolchain.path.invalid"))
      false
    }
    else true

  companion object {
    const val TOOLCHAIN_PATH_ENV_VAR = "SWIFT_TOOLCHAIN_PATH"

    /**
     * Read once when the companion is initialised, so later changes to the environment are not
     * seen.
     */
    val TOOLCHAIN_PATH: String? = System.getenv(TOOLCHAIN_PATH_ENV_VAR)

    @JvmStatic
    fun getInstance(): SwiftToolchainLayout =
      ApplicationManager.getApplication().getService(SwiftToolchainLayout::class.java)
      ?: SwiftUnknownToolchainLayout
  }
}
