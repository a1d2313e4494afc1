/*
 * Adds location simulation to AppCode run configurations. Before a run it checks the configured
 * scenario reference and raises a configuration error when the reference does not resolve. When
 * the run starts, it adds an action for choosing a simulated location, but only if a simulator
 * exists for the build destination.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Ref
import com.jetbrains.cidr.AppCodeBundle.message
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.AppCodeRunConfigurationExtension
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.simulator.location.actions.SelectSimulateLocationAction
import java.io.File

class SimulateLocationRunConfigurationExtension : AppCodeRunConfigurationExtension() {

  /**
   * Applicability depends on whether the configuration supports simulation at all. Enabling,
   * decided separately, depends on whether simulation is currently allowed.
   */
  override fun isApplicableFor(configuration: AppCodeRunConfiguration): Boolean {
    return configuration.isLocationSimulationSupported
  }

  override fun isEnabledFor(applicableConfiguration: AppCodeRunConfiguration, runnerSettings: RunnerSettings?): Boolean {
    return applicableConfiguration.isLocationSimulationAllowed
  }

  /**
   * The check runs only when simulation is allowed and a reference is set. The validator's message
   * is used when present, and the generic text covers failures that give none, such as an unknown
   * predefined identifier.
   */
  override fun validateConfiguration(configuration: AppCodeRunConfiguration, isExecution: Boolean) {
    val reference = configuration.locationScenarioReference
    val errorMessageRef = Ref.create<String>()
    if (configuration.isLocationSimulationAllowed && reference != null
        && !LocationScenarioUtil.isXcodeLocationScenarioValid(reference, configuration.project, errorMessageRef)) {
      throw RuntimeConfigurationError(errorMessageRef.get() ?: message("dialog.message.invalid.location.scenario.reference"))
    }
  }

  override fun createAdditionalActions(configuration: AppCodeRunConfiguration,
                                       product: File,
                                       environment: ExecutionEnvironment,
                                       buildConfiguration: BuildConfiguration,
                                       console: ExecutionConsole,
                                       processHandler: ProcessHandler,
                                       actions: MutableList<in AnAction>) {
    // getInstance returns null for destinations that are neither a simulator nor a device, or for
    // a simulator without a udid. In that case no action is added.
    LocationSimulator.getInstance(buildConfiguration.destination)?.let { simulator ->
      actions.add(SelectSimulateLocationAction(processHandler, configuration, simulator))
    }
  }

}
