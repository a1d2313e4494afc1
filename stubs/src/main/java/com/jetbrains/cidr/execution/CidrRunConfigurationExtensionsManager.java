// Stand-in for the C-family engine: hands a launch's command line and process to the registered engine extensions.
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;

public class CidrRunConfigurationExtensionsManager {
  public static final ExtensionPointName<CidrRunConfigurationExtensionBase> EP_NAME =
    ExtensionPointName.create("cidr.runConfigurationExtension");
  private static final CidrRunConfigurationExtensionsManager INSTANCE = new CidrRunConfigurationExtensionsManager();

  public static CidrRunConfigurationExtensionsManager getInstance() {
    return INSTANCE;
  }

  public void patchCommandLine(OCRunConfiguration<?, ? extends CidrBuildTarget<?>> configuration, RunnerSettings runnerSettings,
                               CidrToolEnvironment environment, GeneralCommandLine cmdLine, String runnerId,
                               ConfigurationExtensionContext context) {
    for (CidrRunConfigurationExtensionBase each : EP_NAME.getExtensionList()) {
      if (each.isApplicableFor(configuration) && each.isEnabledFor(configuration, environment, runnerSettings)) {
        each.patchCommandLine(configuration, runnerSettings, environment, cmdLine, runnerId, context);
      }
    }
  }

  public void attachExtensionsToProcess(OCRunConfiguration<?, ? extends CidrBuildTarget<?>> configuration, ProcessHandler handler,
                                        CidrToolEnvironment environment, RunnerSettings runnerSettings, String runnerId,
                                        ConfigurationExtensionContext context) {
    for (CidrRunConfigurationExtensionBase each : EP_NAME.getExtensionList()) {
      if (each.isApplicableFor(configuration) && each.isEnabledFor(configuration, environment, runnerSettings)) {
        each.attachToProcess(configuration, handler, environment, runnerSettings, runnerId, context);
      }
    }
  }
}
