/*
 * Prepares the command line that launches a program for an Apple platform. After the base
 * configuration, and only on a Mac host, it adds build-path and Swift toolchain variables. It may
 * set OS_ACTIVITY_DT_MODE, then lets subclasses add parameters through configParams. For macOS
 * targets run with an architecture, it rewrites the launch to go through the arch tool and turns
 * DYLD_ variables into its -e options.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.SwiftToolchain;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCCommandLineConfigurator extends CidrCommandLineConfigurator {
  @NotNull
  protected final ApplePlatform myPlatform;
  @NotNull
  private final ArchitectureValue myRunArchitecture;
  @Nullable
  private final String myBuildPath;
  private final boolean myRunWithArch;
  private final boolean mySkipOsActivityOverride;

  public OCCommandLineConfigurator(@NotNull Project project,
                                   @NotNull CidrProgramParameters appParameters,
                                   @NotNull ApplePlatform platform,
                                   @NotNull ArchitectureValue runArchitecture,
                                   @Nullable String buildPath,
                                   boolean runWithArch,
                                   boolean skipOsActivityOverride) {
    super(project,  appParameters);
    this.myPlatform = platform;
    this.myRunArchitecture = runArchitecture;
    this.myBuildPath = buildPath;
    this.myRunWithArch = runWithArch;
    this.mySkipOsActivityOverride = skipOsActivityOverride;
  }

  public final void configureCommandLine(@NotNull GeneralCommandLine cl) throws ExecutionException {
    super.configureCommandLine(cl);

    // env is the command line's own mutable environment map, so later edits through env and
    // through cl.getEnvironment() change the same variables.
    Map<String, String> env = cl.getEnvironment();
    if (SystemInfo.isMac){
      CidrExecUtil.appendBuildPathVars(cl.getEnvironment(), this.myBuildPath);
      SwiftToolchain toolchain = Xcode.getInstance().getSwiftToolchain();
      if (toolchain != null) {
        toolchain.appendEnvironmentVariables(cl.getEnvironment(), this.myPlatform.getType());
      }
    } 

    // The variable is set only when the override is not skipped and either the target platform is
    // not macOS or the host is a Mac reporting version 10.12. setIfAbsent keeps any value already
    // present.
    if (!this.mySkipOsActivityOverride
      && (!this.myPlatform.isMacOS() || SystemInfo.isMac && SystemInfo.OS_VERSION.equals("10.12"))) {
      CidrExecUtil.setIfAbsent(env, "OS_ACTIVITY_DT_MODE", "1");
    }

    this.configParams(cl);
    // Example: exe /a/app with parameter x, env DYLD_LIBRARY_PATH=/l and architecture id y becomes
    // arch -e DYLD_LIBRARY_PATH=/l -y /a/app x, and DYLD_LIBRARY_PATH leaves the environment. This
    // runs after configParams, so the parameters it added are kept.
    if (this.myRunWithArch && this.myPlatform.isMacOS()) {
      List<@NonNls String> archParams = new ArrayList();
      // iterate over a copy so that DYLD_ variables can be moved out of the environment
      @NonNls Iterator keyIterator = (new ArrayList(env.keySet())).iterator();

      while(keyIterator.hasNext()) {
        @NonNls String key = (String)keyIterator.next();
        if (key.startsWith("DYLD_")) {
          archParams.add("-e");
          archParams.add(key + "=" + env.get(key));
          env.remove(key);
        }
      }

      archParams.add("-" + this.myRunArchitecture.getId());
      archParams.add(cl.getExePath());
      archParams.addAll(cl.getParametersList().getList());
      cl.getParametersList().clearAll();
      cl.addParameters(archParams);
      cl.setExePath("arch");
    }

  }

  /**
   * Hook for subclasses to add parameters. It runs before the arch rewrite, so its parameters end
   * up after the executable in the arch invocation.
   */
  protected void configParams(@NotNull GeneralCommandLine cl) throws ExecutionException {
  }
}
