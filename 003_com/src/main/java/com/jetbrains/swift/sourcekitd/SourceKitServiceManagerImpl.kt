/*
 * Takes the toolchain directory from the application's Swift compiler settings.
 */
package com.jetbrains.swift.sourcekitd

import com.jetbrains.swift.SwiftCompilerSettings
import java.io.File

class SourceKitServiceManagerImpl : SourceKitServiceManager() {
  override fun getToolchainDir(): File? = SwiftCompilerSettings.getInstance().swiftToolchainDir
}
