// Stand-in for the C-family engine: an extension of the engine's run configurations (command line and process hooks).
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;

public abstract class CidrRunConfigurationExtensionBase {
  public abstract boolean isApplicableFor(OCRunConfiguration<?, ?> configuration);

  public abstract boolean isEnabledFor(OCRunConfiguration<?, ?> applicableConfiguration, CidrToolEnvironment environment,
                                       RunnerSettings runnerSettings);

  public void patchCommandLine(OCRunConfiguration<?, ? extends CidrBuildTarget<?>> configuration, RunnerSettings runnerSettings,
                               CidrToolEnvironment environment, GeneralCommandLine cmdLine, String runnerId,
                               ConfigurationExtensionContext context) {
  }

  public void attachToProcess(OCRunConfiguration<?, ? extends CidrBuildTarget<?>> configuration, ProcessHandler handler,
                              CidrToolEnvironment environment, RunnerSettings runnerSettings, String runnerId,
                              ConfigurationExtensionContext context) {
  }
}
