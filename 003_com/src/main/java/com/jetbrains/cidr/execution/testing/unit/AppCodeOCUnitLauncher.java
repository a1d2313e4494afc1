/*
 * Launches XCTest-style unit and UI test bundles, either from an AppCode test run configuration or
 * from a Swift package test configuration. getInstaller works out the test host and the executable
 * from the Xcode build settings and passes them, with the test scope and a test-manager session
 * identifier, to the test bundle installer. createParameters and createDebugProcess both go
 * through withUITestsParameters, so the extra UI-test wiring (a session listener, a debug
 * coordinator delegate, a device listener) is added only for UI test targets. The console builder
 * tells the console properties whether stderr exists and whether the whole suite runs.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.AppCodeInstaller;
import com.jetbrains.cidr.execution.AppCodeLauncher;
import com.jetbrains.cidr.execution.AppCodeRunConfiguration;
import com.jetbrains.cidr.execution.AppCodeRunParameters;
import com.jetbrains.cidr.execution.BaseBuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.execution.CidrProgramParameters;
import com.jetbrains.cidr.execution.ConfigurationExtensionContext;
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageComposer;
import com.jetbrains.cidr.execution.debugger.AppCodeIPhoneDebugProcess;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitCommandLineState;
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitRunConfiguration;
import com.jetbrains.cidr.execution.testing.CidrTestCommandLineState;
import com.jetbrains.cidr.execution.testing.CidrTestScope;
import com.jetbrains.cidr.execution.testing.OCTestConsoleBuilder;
import com.jetbrains.cidr.execution.testing.xc.AppCodeXCTestDebugOperationCoordinatorDelegate;
import com.jetbrains.cidr.execution.testing.xc.AppCodeXCUITestDeviceListener;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitConsoleProperties;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfiguration;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

public class AppCodeOCUnitLauncher extends AppCodeLauncher {

  /**
   * For a regular XCTest run configuration, which is kept so the target and the UI-test state can
   * be read later.
   */
  public AppCodeOCUnitLauncher(@NotNull AppCodeOCUnitRunConfiguration configuration) {
    super(configuration);
    myConfiguration = configuration;
  }

  /**
   * For a Swift package test configuration; with no AppCode run configuration stored, the UI-test
   * paths in withUITestsParameters are skipped.
   */
  AppCodeOCUnitLauncher(@NotNull SwiftPackageManagerTestRunConfiguration configuration) {
    super(configuration);
    myConfiguration = null;
  }

  @Override
  protected AppCodeInstaller getInstaller(@NotNull CommandLineState state,
                                          @NotNull BaseBuildConfiguration buildConfiguration,
                                          @NotNull AppCodeRunConfiguration.ProductAndExecutable productAndExecutable,
                                          @NotNull CidrProgramParameters params,
                                          boolean runWithArch,
                                          @NotNull ConfigurationExtensionContext context) throws ExecutionException {
    // The state is always cast to a test command line state, so this launcher expects only test
    // states.
    CidrTestScope testScope = ((CidrTestCommandLineState)state).testScope();
    
    // UI tests need the identifier that the command line state already holds, so the listener and
    // installer agree on it; any other state gets a fresh random one.
    final UUID sessionIdentifier = state instanceof AppCodeOCUnitCommandLineState 
                                   ? ((AppCodeOCUnitCommandLineState)state).getTestManagerSessionIdentifier()
                                   : UUID.randomUUID();

    File testHost = null;
    File executable = null;

    // Any other build configuration kind leaves testHost and executable null when they reach the
    // installer.
    if (buildConfiguration instanceof BuildConfiguration) {
      final PBXTarget target = myConfiguration.getTarget();

      if (target != null && target.isXCUITestTests()) {
        PBXTarget appTarget = null;
        // For a UI test target, TEST_TARGET_NAME names the application under test, which must
        // resolve to a target in the same project file, or the run fails.
        String testTargetName = ((BuildConfiguration)buildConfiguration).getBuildSetting("TEST_TARGET_NAME").getString();

        if (testTargetName != null) {
          appTarget = buildConfiguration.getProjectFile().findTarget(testTargetName, null);
        }
        if (appTarget == null) {
          throw new ExecutionException(AppCodeBundle.message("dialog.message.undefined.target.application.for.test.configuration"));
        }
        File targetBuildDir = ((BuildConfiguration)buildConfiguration).getBuildSetting("TARGET_BUILD_DIR").getAbsoluteFile();
        final BuildConfiguration appConfiguration = ((BuildConfiguration)buildConfiguration).getWithTarget(appTarget);

        // The assignment inside the condition sets executable to the app's executable while
        // checking it; any missing piece stops the launch with an error.
        if (targetBuildDir == null || appConfiguration == null || (executable = appConfiguration.getExecutableFile()) == null) {
          throw new ExecutionException(AppCodeBundle.message("dialog.message.incorrect.test.configuration"));
        }

        // The test host is the folder that contains the test target's build directory.
        testHost = targetBuildDir.getParentFile();

        // For coverage runs, only the app executable is listed for the coverage composer, because
        // with UI tests the tested code runs in the app, not in the test bundle.
        if (state.getRunnerSettings() instanceof CoverageRunnerData) {
          //XCUITests : collect coverage data from the app executable.
          context.putUserData(LLVMCoverageComposer.EXECUTABLES_KEY, Collections.singleton(executable.getPath()));
        }
      }
      else {
        // Unit tests run inside the host named by TEST_HOST, so that one file serves as both test
        // host and executable.
        testHost = ((BuildConfiguration)buildConfiguration).getBuildSetting("TEST_HOST").getAbsoluteFile();
        executable = testHost;
      }
    }
    
    // The installer needs an AppCode test run configuration, so a Swift package run gets a new one
    // named after the Swift configuration.
    final AppCodeOCUnitRunConfiguration runConfiguration = 
      myConfiguration == null 
      ? new AppCodeOCUnitRunConfiguration(getProject(), 
                                          AppCodeOCUnitRunConfigurationType.getInstance().getFactory(), 
                                          mySwiftConfiguration.getName()) 
      : myConfiguration;
    
    return new AppCodeOCUnitTestBundleInstaller(runConfiguration, state.getEnvironment(), buildConfiguration, testHost, executable,
                                                runWithArch, params, testScope, sessionIdentifier, context);
  }

  @Override
  protected TextConsoleBuilder createConsoleBuilder(@NotNull CommandLineState state,
                                                    @NotNull Project project,
                                                    @NotNull Set<File> binariesForStackTraces,
                                                    @NotNull BuildDestination destination) {
    // The anonymous subclass sets the extra console properties just before the console is built;
    // the casts expect OCUnitConsoleProperties.
    return new OCTestConsoleBuilder(project, (CidrTestCommandLineState)state, binariesForStackTraces, destination) {

      @Override
      @NotNull
      public ConsoleView createConsole(@NotNull final ConfigurationType type, @NotNull SMTRunnerConsoleProperties consoleProperties) {
        ((OCUnitConsoleProperties) consoleProperties).setStdErrExists(isStdErrExists());
        ((OCUnitConsoleProperties) consoleProperties).setAllTests("All".equals(getTestScopeAsString()));
        return super.createConsole(type, consoleProperties);
      }
    };
  }

  @NotNull
  @Override
  protected CidrDebugProcess createDebugProcess(@NotNull CommandLineState state,
                                                @NotNull AppCodeRunParameters runParameters,
                                                @NotNull BaseBuildConfiguration buildConfiguration,
                                                @NotNull XDebugSession session) throws ExecutionException {
    final CidrDebugProcess debugProcess = super.createDebugProcess(state, runParameters, buildConfiguration, session);

    // Only for an iOS device destination, the product's debug symbols are registered by hand. For
    // a product at /b/Foo.xctest this adds /b/Foo.xctest.dSYM and the DWARF file
    // /b/Foo.xctest/Foo, the product name without its extension.
    if (runParameters.getDestination().getPlatform().getType() == ApplePlatform.Type.IOS) {
      File productFile = buildConfiguration.getProductFile();

      if (productFile != null) {
        File path = new File(productFile.getAbsolutePath() + ".dSYM");
        File dwarf = new File(productFile.getAbsolutePath(), FileUtilRt.getNameWithoutExtension(productFile.getName()));
        debugProcess.addSymbolsFile(path, dwarf);
      }
    }

    // Only the iPhone debug process takes device listeners; for UI test targets one is added with
    // the session identifier and environment.
    if (debugProcess instanceof AppCodeIPhoneDebugProcess) {
      withUITestsParameters(state, (identifier, env) -> {
        AppCodeIPhoneDebugProcess iosDebugProcess = (AppCodeIPhoneDebugProcess)debugProcess;

        iosDebugProcess.addListener(new AppCodeXCUITestDeviceListener(getProject(), identifier, env));
      });
    }

    return debugProcess;
  }

  /**
   * Runs the consumer with the test-manager session identifier and execution environment only when
   * a run configuration exists and its target is a UI test target; otherwise nothing happens. The
   * state must then be an AppCodeOCUnitCommandLineState.
   */
  private void withUITestsParameters(@NotNull CommandLineState state, @NotNull BiConsumer<UUID, ExecutionEnvironment> consumer) {
    if (myConfiguration != null) {
      PBXTarget target = myConfiguration.getTarget();

      if (target != null && target.isXCUITestTests()) {
        UUID identifier = ((AppCodeOCUnitCommandLineState)state).getTestManagerSessionIdentifier();
        ExecutionEnvironment env = state.getEnvironment();

        consumer.accept(identifier, env);
      }
    }
  }

  /**
   * For UI tests on iOS/tvOS simulators, attaches a session listener info carrying the test manager
   * session identifier and a debug operation coordinator delegate to the run parameters.
   */
  @NotNull
  @Override
  protected Pair<AppCodeRunParameters, BaseBuildConfiguration> createParameters(@NotNull CommandLineState state,
                                                                                boolean runWithArch,
                                                                                @NotNull ConfigurationExtensionContext context) throws ExecutionException {
    Pair<AppCodeRunParameters, BaseBuildConfiguration> parameters = super.createParameters(state, runWithArch, context);

    withUITestsParameters(state, (identifier, env) -> {
      AppCodeRunParameters runParameters = parameters.first;

      // Only simulator destinations get the session listener and coordinator delegate; devices and
      // other platforms are left as the parent built them.
      switch (runParameters.getDestination().getPlatform().getType()) {
        case TVOS_SIMULATOR:
        case IOS_SIMULATOR: {
          // An Objective-C object made with "new" is owned by this code until it is released.
          ID sessionListenerInfo = Foundation.invoke("JBSessionListenerInfo", "new");

          Foundation.invoke(sessionListenerInfo, "setUiTestsSessionIdentifier:", Foundation.nsString(identifier.toString()));
          // The listener info is handed to the run parameters before this code drops its own
          // ownership.
          runParameters.setRetainedUISessionListenerInfo(sessionListenerInfo);
          runParameters.setXCTestDebugOperationCoordinatorDelegate(new AppCodeXCTestDebugOperationCoordinatorDelegate(getProject(), env));
          // Balances the "new" above once the run parameters hold the listener info.
          Foundation.invoke(sessionListenerInfo, "release");
          break;
        }
        default:
          break;
      }
    });

    return parameters;
  }

  /**
   * Null when the launcher was built for a Swift package test configuration.
   */
  private final AppCodeOCUnitRunConfiguration myConfiguration;
}
