/*
 * Runs run configurations under the Coverage executor when some coverage engine accepts them.
 * canRun checks the executor id, engine applicability and the base runner's own checks. doExecute
 * repeats the engine check, logs usage and delegates to the base runner. If no engine applies, it
 * throws an ExecutionException instead. Per-configuration coverage settings come from
 * CoverageRunnerData.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.cidr.execution.CidrRunner

class CidrCoverageProgramRunner : CidrRunner() {
  companion object {
    @JvmStatic
    val RUNNER_ID = "CidrCoverageRunner"
  }

  override fun getRunnerId() = RUNNER_ID

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // A profile that is not a RunConfigurationBase gives null from the safe cast, so it is
    // rejected before the base check runs.
    return executorId == "Coverage" &&
           (profile as? RunConfigurationBase<*>)?.run { CidrCoverageEngine.getApplicableEngine(this) } != null &&
           super.canRun(executorId, profile)
  }

  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings {
    // Supplies coverage-specific runner settings for each configuration this runner handles.
    return CoverageRunnerData()
  }

  @Throws(ExecutionException::class)
  override fun doExecute(state: RunProfileState, environment: ExecutionEnvironment): RunContentDescriptor? {
    val profile = environment.runProfile
    val runConfig = profile as? RunConfigurationBase<*>
    // Same test as canRun; when no engine applies, execution stops with an error rather than
    // running without coverage.
    if (runConfig != null && CidrCoverageEngine.getApplicableEngine(runConfig) != null) {
      CidrCoverageUsageTriggerCollector.EXECUTE.log(CidrCoverageUsageTriggerCollector.GCOV_RUNNER)
      triggerUsage(environment.runnerAndConfigurationSettings)
      return super.doExecute(state, environment)
    }

    cidrCoverageLog.warn("Cannot execute code coverage")
    throw ExecutionException(CidrCoverageBundle.message("coverage.not.available"))
  }
}
