/*
 * Runs AppCode run configurations under the coverage executor. It accepts only the executor with
 * id "Coverage" paired with an AppCodeRunConfiguration and supplies empty CoverageRunnerData as
 * runner settings. Before execution it logs a usage event when a coverage engine applies to the
 * profile.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.cidr.execution.AppCodeAppRunner
import com.jetbrains.cidr.execution.AppCodeRunConfiguration

class AppCodeCoverageAppRunner : AppCodeAppRunner() {
  override fun getRunnerId(): String {
    return "AppCodeCoverageAppRunner"
  }

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    return executorId == "Coverage" && profile is AppCodeRunConfiguration
  }

  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): CoverageRunnerData {
    return CoverageRunnerData()
  }

  override fun doExecute(state: RunProfileState, environment: ExecutionEnvironment): RunContentDescriptor? {
    (environment.runProfile as? RunConfigurationBase<*>)?.let { runProfile ->
      if (CidrCoverageEngine.getApplicableEngine(runProfile) != null) {
        CidrCoverageUsageTriggerCollector.EXECUTE.log(CidrCoverageUsageTriggerCollector.LLVM_RUNNER)
      }
    }

    return super.doExecute(state, environment)
  }
}
