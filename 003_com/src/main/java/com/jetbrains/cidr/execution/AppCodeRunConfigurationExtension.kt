/*
 * Defines hooks that extensions registered under the extension point name can override. They can
 * add console actions, put files into the built application bundle, change the launch command
 * line, and carry their own settings when a configuration is copied. Every hook has an empty body,
 * so an extension overrides only the hooks it needs.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.RunConfigurationExtensionBase
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import java.io.File

/**
 * An extension of Xcode run configurations: adds console actions, installs into the application bundle, patches
 * the command line and copies its own settings between configurations. Each hook does nothing by default.
 */
abstract class AppCodeRunConfigurationExtension : RunConfigurationExtensionBase<AppCodeRunConfiguration>() {
  /**
   * Actions are added to the caller's list. The list is typed to accept AnAction, so a list of any
   * supertype of AnAction can be passed.
   */
  @Throws(ExecutionException::class)
  open fun createAdditionalActions(configuration: AppCodeRunConfiguration,
                                   product: File,
                                   environment: ExecutionEnvironment,
                                   buildConfiguration: BuildConfiguration,
                                   console: ExecutionConsole,
                                   processHandler: ProcessHandler,
                                   actions: MutableList<in AnAction>) {
  }

  /**
   * Receives the main executable of the built product together with the build and environment it
   * came from.
   */
  @Throws(ExecutionException::class)
  open fun installIntoApplicationBundle(configuration: AppCodeRunConfiguration,
                                        environment: ExecutionEnvironment,
                                        buildConfiguration: BuildConfiguration,
                                        mainExecutable: File) {
  }

  /**
   * Changes the given command line in place and returns nothing.
   */
  open fun patchCommandLine(environment: ExecutionEnvironment, commandLine: GeneralCommandLine) {
  }

  open fun copyConfiguration(from: AppCodeRunConfiguration, to: AppCodeRunConfiguration) {
  }

  companion object {
    /**
     * Implementations are found through this name, as declared in plugin descriptors.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<AppCodeRunConfigurationExtension> = ExtensionPointName.create("appcode.runConfigurationExtension")
  }
}
