/*
 * On macOS, the default toolchain directory is the SWIFT_TOOLCHAIN_PATH override if it is set,
 * otherwise Xcode's default toolchain. A directory counts as a toolchain when it contains
 * usr/lib/sourcekitd.framework.
 */
package com.jetbrains.swift.swiftpm.toolchain

import java.io.File

class SwiftMacToolchainLayout : SwiftToolchainLayout {
  private val defaultToolchainDir = super.getDefaultToolchainDir() ?: File("/Applications/Xcode.app/Contents/Developer/Toolchains/XcodeDefault.xctoolchain")

  override fun getDefaultToolchainDir(): File = defaultToolchainDir

  override fun isToolchainDir(dir: File): Boolean =
    dir.resolve("usr/lib/sourcekitd.framework").exists()
}
