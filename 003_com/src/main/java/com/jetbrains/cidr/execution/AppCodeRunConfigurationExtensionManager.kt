/*
 * Passes run-configuration hooks for AppCode configurations to the registered extensions. Each
 * hook walks the extension point lazily and calls only the extensions that apply to the
 * configuration and are enabled for the environment's runner settings. Copying is the exception
 * and checks applicability alone. Action creation and bundle installation do anything only for a
 * concrete BuildConfiguration. Command-line patching and process attachment also forward to the
 * shared CIDR extension manager, after the AppCode extensions have run. The single instance comes
 * from the service container.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.RunConfigurationExtensionsManager
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.service
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File

class AppCodeRunConfigurationExtensionManager
    : RunConfigurationExtensionsManager<AppCodeRunConfiguration, AppCodeRunConfigurationExtension>(AppCodeRunConfigurationExtension.EP_NAME) {

  // This is a getter, not a stored field, so each use calls getInstance() again.
  private val cidrExtensionManager: CidrRunConfigurationExtensionsManager get() = CidrRunConfigurationExtensionsManager.getInstance()

  @Throws(ExecutionException::class)
  fun createAdditionalActions(runConfiguration: AppCodeRunConfiguration, product: File, environment: ExecutionEnvironment, buildConfiguration: BaseBuildConfiguration, console: ExecutionConsole, processHandler: ProcessHandler, actions: MutableList<in AnAction>) {
    // Any other BaseBuildConfiguration subtype adds no actions, because the extension call needs a
    // BuildConfiguration.
    if (buildConfiguration is BuildConfiguration) {
      val runnerSettings = environment.runnerSettings
      extensionPoint.lazySequence().forEach { extension ->
        if (extension.isApplicableFor(runConfiguration) && extension.isEnabledFor(runConfiguration, runnerSettings)) {
          extension.createAdditionalActions(runConfiguration, product, environment, buildConfiguration, console, processHandler, actions)
        }
      }
    }
  }

  @Throws(ExecutionException::class)
  fun installIntoApplicationBundle(configuration: AppCodeRunConfiguration, environment: ExecutionEnvironment, buildConfiguration: BaseBuildConfiguration, mainExecutable: File) {
    // This uses the same filter as createAdditionalActions, so a non-BuildConfiguration leaves the
    // bundle untouched.
    if (buildConfiguration is BuildConfiguration) {
      val runnerSettings = environment.runnerSettings
      extensionPoint.lazySequence().forEach { extension ->
        if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
          extension.installIntoApplicationBundle(configuration, environment, buildConfiguration, mainExecutable)
        }
      }
    }
  }

  fun patchCommandLine(configuration: AppCodeRunConfiguration, environment: ExecutionEnvironment, commandLine: GeneralCommandLine, context: ConfigurationExtensionContext) {
    val runnerSettings = environment.runnerSettings
    extensionPoint.lazySequence().forEach { extension ->
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
        extension.patchCommandLine(environment, commandLine)
      }
    }
    // The CIDR manager gets the command line after the AppCode extensions, so its changes are
    // applied on top of theirs. It gets a newly built CidrToolEnvironment.
    cidrExtensionManager.patchCommandLine(configuration, environment.runnerSettings, CidrToolEnvironment(), commandLine, environment.runner.runnerId, context)
  }

  fun attachExtensionsToProcess(configuration: AppCodeRunConfiguration, handler: ProcessHandler, state: CommandLineState,
                                context: ConfigurationExtensionContext) {
    // The base-class attach runs first with the state's runner settings, then the CIDR manager
    // gets the same handler, runner id and context.
    super.attachExtensionsToProcess(configuration, handler, state.runnerSettings)
    cidrExtensionManager.attachExtensionsToProcess(configuration, handler, CidrToolEnvironment(), state.runnerSettings, state.environment.runner.runnerId,
        context)
  }

  override fun attachExtensionsToProcess(configuration: AppCodeRunConfiguration,
                                         handler: ProcessHandler,
                                         runnerSettings: RunnerSettings?) {
    // The inherited three-argument form always throws, so callers must use the overload that
    // supplies a CommandLineState and context.
    throw UnsupportedOperationException("use other overload")
  }

  public fun copyConfiguration(from : AppCodeRunConfiguration, to : AppCodeRunConfiguration){
    extensionPoint.lazySequence().forEach { extension ->
      if (extension.isApplicableFor(from)) {
        extension.copyConfiguration(from, to)
      }
    }
  }

  companion object {
    @JvmStatic
    val instance: AppCodeRunConfigurationExtensionManager
      get() = service()
  }
}
