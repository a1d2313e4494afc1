package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.extensions.ExtensionPointName

/** Sets up the environment of the `swift` package-manager command lines (extensions of [EP_NAME]). */
interface SwiftPackageManagerEnvironmentConfigurator {
  fun configure(cl: GeneralCommandLine)

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<SwiftPackageManagerEnvironmentConfigurator>("swift.packageManager.environmentConfigurator")

    /** Lets every registered configurator set up the command line. */
    fun configure(cl: GeneralCommandLine) {
      for (configurator in EP_NAME.extensionList) configurator.configure(cl)
    }
  }
}
