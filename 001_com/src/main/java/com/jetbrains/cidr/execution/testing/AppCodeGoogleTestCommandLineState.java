/*
 * Runs or debugs a GoogleTest configuration. Both execute and startDebugProcess build a new
 * Launcher from the configuration and hand it this state. The Launcher overrides only
 * getInstaller. There it builds a --gtest_filter argument from the configuration's mode, suite,
 * test or pattern, puts it ahead of the user's program parameters, and then defers to the base
 * installer. The configuration is read again at each launch, so nothing else is kept between runs.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.AppCodeInstaller;
import com.jetbrains.cidr.execution.AppCodeLauncher;
import com.jetbrains.cidr.execution.AppCodeRunConfiguration;
import com.jetbrains.cidr.execution.BaseBuildConfiguration;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.execution.CidrProgramParameters;
import com.jetbrains.cidr.execution.ConfigurationExtensionContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The run state of a GoogleTest configuration: the target's test executable run through the Xcode launcher, with
 * GoogleTest's filter for the configuration's suite and test (or its pattern) before the program parameters.
 */
public class AppCodeGoogleTestCommandLineState extends CidrCommandLineState {
  @NotNull private final AppCodeGoogleTestRunConfiguration myConfiguration;

  public AppCodeGoogleTestCommandLineState(@NotNull AppCodeGoogleTestRunConfiguration configuration,
                                           @NotNull ExecutionEnvironment environment,
                                           @NotNull Executor executor) {
    super(environment);
    myConfiguration = configuration;
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    // A new launcher is made on each call, so the filter reflects the configuration as it stands
    // when this run starts.
    return new Launcher(myConfiguration).execute(this);
  }

  @NotNull
  @Override
  public XDebugProcess startDebugProcess(@NotNull XDebugSession session) throws ExecutionException {
    // Debugging uses the same launcher, so a debug session gets the same filter as a plain run.
    return new Launcher(myConfiguration).startDebugProcess(this, session);
  }

  /** The Xcode launcher of a GoogleTest run: the installer's program parameters start with the test filter. */
  public static class Launcher extends AppCodeLauncher {
    @NotNull private final AppCodeGoogleTestRunConfiguration myTestConfiguration;

    public Launcher(@NotNull AppCodeGoogleTestRunConfiguration configuration) {
      super(configuration);
      myTestConfiguration = configuration;
    }

    @Override
    protected @NotNull AppCodeInstaller getInstaller(@NotNull CommandLineState state,
                                                     @NotNull BaseBuildConfiguration buildConfiguration,
                                                     @NotNull AppCodeRunConfiguration.ProductAndExecutable productAndExecutable,
                                                     @NotNull CidrProgramParameters params,
                                                     boolean runWithArch,
                                                     @NotNull ConfigurationExtensionContext context) throws ExecutionException {
      String filter = getFilter();
      if (filter != null) {
        String parameters = params.getProgramParameters();
        // For example, filter Suite.* with parameters -v gives "--gtest_filter=Suite.* -v". Blank
        // or whitespace-only parameters give just the filter, with no trailing space.
        params.setProgramParameters("--gtest_filter=" + filter + (StringUtil.isEmptyOrSpaces(parameters) ? "" : " " + parameters));
      }
      // params was changed in place above, so the base installer receives the filtered parameters.
      return super.getInstaller(state, buildConfiguration, productAndExecutable, params, runWithArch, context);
    }

    /** `Suite.Test`, `Suite.*` for a whole suite, the pattern as GoogleTest reads it, or none for every test. */
    @Nullable
    private String getFilter() {
      String suite = myTestConfiguration.getTestClass();
      // Pattern mode ignores the suite and test. A blank or whitespace-only pattern becomes null,
      // so no filter is added and every test runs.
      if (myTestConfiguration.getTestMode() == AppCodeTestRunConfiguration.Mode.PATTERN) {
        return StringUtil.nullize(myTestConfiguration.getTestPattern(), true);
      }
      // Outside pattern mode, a missing suite means no filter, even if a test method is set.
      if (suite == null) {
        return null;
      }
      String test = myTestConfiguration.getTestMethod();
      // Suite Foo with test Bar gives Foo.Bar. Suite Foo with no test gives Foo.*, GoogleTest's
      // wildcard for every test of that suite.
      return suite + "." + (test == null ? "*" : test);
    }
  }
}
