/*
 * Launches app extension run configurations by choosing a process handler from the destination
 * platform. Device destinations get an extension-host handler built from the extension executable
 * and its debug info, simulators get a simple simulator handler, and any other platform fails.
 * Debugging is not offered here: createDebugProcess always throws.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

import javax.naming.OperationNotSupportedException

class AppCodeAppExtensionLauncher(configuration: AppCodeAppRunConfiguration
) : AppCodeLauncher(configuration) {
  override fun doCreateProcessHandler(parameters: AppCodeRunParameters): ProcessHandler {
    val platform = parameters.destination.platform
    // Missing extension debug info cancels the launch instead of reporting an error.
    val extensionsDebugInfo = parameters.appExtensionsDebugInfo ?: throw ProcessCanceledException()
    val buildConfiguration = parameters.buildConfiguration
    // The executable is resolved before the platform check, but only the device branch uses it.
    val appExtension = (myConfiguration as AppCodeAppRunConfiguration).getAppExtensionExecutableFile(buildConfiguration.destination)

    if (platform.isIOSDevice) {
      return AppCodeExtensionHostAppProcessHandler(project, appExtension, parameters, extensionsDebugInfo)
    }

    if (platform.isSimulator) {
      return AppleSimpleSimulatorProcessHandler(project, parameters, false, false)
    }

    // Reached only when the platform is neither a device nor a simulator.
    throw myConfiguration.unsupportedPlatform(parameters)
  }

  override fun createDebugProcess(commandLineState: CommandLineState,
                                  runParameters: AppCodeRunParameters,
                                  buildConfiguration: BaseBuildConfiguration,
                                  session: XDebugSession): CidrDebugProcess {
    // Always throws, so a debug session can't be started through this launcher.
    throw OperationNotSupportedException(AppCodeBundle.message("run.configuration.extension.hostAppCantBeLaunched"))
  }
}
