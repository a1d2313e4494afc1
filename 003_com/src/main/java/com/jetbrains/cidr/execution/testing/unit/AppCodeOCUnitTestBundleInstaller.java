/*
 * Sets up an XCTest bundle run on top of the shared installer. The constructor picks the program
 * to launch: the given executable, or an xctest runner chosen by platform. It also records the
 * bundle, the optional test host, the UI-test flag and the execution destination. getBinaryFiles
 * gathers the host, the bundle binary and the dynamic libraries of the build configuration (and of
 * the host's producing target). createCommandLineBuilder returns a test configurator whose hooks
 * check platform compatibility, place the temporary configuration directory, take the simulator or
 * device from the stored destination, and find the Swift product module name.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FileCollectionFactory;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.AppCodeExecutionTarget;
import com.jetbrains.cidr.execution.AppCodeInstaller;
import com.jetbrains.cidr.execution.AppCodeRunConfigurationType;
import com.jetbrains.cidr.execution.BaseBuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.execution.CidrCommandLineConfigurator;
import com.jetbrains.cidr.execution.CidrProgramParameters;
import com.jetbrains.cidr.execution.ConfigurationExtensionContext;
import com.jetbrains.cidr.execution.OCInstaller;
import com.jetbrains.cidr.execution.SwiftPackageManagerXcodeBuildConfiguration;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorRuntime;
import com.jetbrains.cidr.execution.testing.AppCodeTestRunConfiguration;
import com.jetbrains.cidr.execution.testing.CidrTestLog;
import com.jetbrains.cidr.execution.testing.CidrTestScope;
import com.jetbrains.cidr.execution.testing.OCTestCommandLineConfigurator;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.model.PBXBuildFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AppCodeOCUnitTestBundleInstaller extends AppCodeInstaller {
  @NotNull private final CidrTestScope myTestScope;

  /**
   * Null when there is no host. When set, it is compared with the bundle binary, and its parent
   * directory is matched against dependency target products in getBinaryFiles.
   */
  @Nullable private final File myTestHost;

  /**
   * The bundle's product path goes to the command-line configurator, while myTestBundleBinary
   * below is what getBinaryFiles reports.
   */
  private final String myTestBundle;
  private final File myTestBundleBinary;

  private final UUID mySessionIdentifier;
  private final boolean myIsUITest;
  private final BuildDestination myBuildDestination;

  AppCodeOCUnitTestBundleInstaller(
    @NotNull AppCodeTestRunConfiguration runConfiguration,
    @NotNull ExecutionEnvironment environment,
    final @NotNull BaseBuildConfiguration buildConfiguration,
    @Nullable File testHost,
    @Nullable File executable,
    boolean runWithArch,
    @NotNull CidrProgramParameters params,
    @NotNull CidrTestScope testScope,
    @NotNull UUID sessionIdentifier,
    @NotNull ConfigurationExtensionContext context
  ) throws ExecutionException {
    // without an explicit executable the platform's xctest runner is used
    super(runConfiguration,
          environment,
          buildConfiguration,
          executable == null ? null : executable.getParentFile(),
          executable == null ? new File(getTestRunnerPath(buildConfiguration)) : executable,
          runWithArch,
          params,
          context);
    myTestScope = testScope;
    myTestHost = testHost;
    myTestBundle = buildConfiguration.getProductFilePath();
    myTestBundleBinary = buildConfiguration.getExecutableFile();
    mySessionIdentifier = sessionIdentifier;
    // Only a full BuildConfiguration is checked for UI tests; any other configuration kind, such
    // as a Swift Package Manager one, is treated as a non-UI test.
    myIsUITest = buildConfiguration instanceof BuildConfiguration && isUITest(((BuildConfiguration)buildConfiguration));
    // The cast assumes the environment's execution target is an AppCodeExecutionTarget; any other
    // target type fails here with a ClassCastException.
    myBuildDestination = ((AppCodeExecutionTarget)environment.getExecutionTarget()).getDestination();
  }

  @Override
  public @NotNull Set<File> getBinaryFiles() {
    // A canonical file set, so the same binary reached through different path spellings is counted
    // once.
    Set<File> result = FileCollectionFactory.createCanonicalFileSet();

    ContainerUtil.addIfNotNull(result, myTestHost);
    // These two sets are created once and handed to both getDynamicLibraryBinaries calls, so the
    // second call receives whatever the first one recorded.
    Set<PBXBuildFile> processedFrameworks = new HashSet<>();
    Set<PBXTarget> processedTargets = new HashSet<>();
    if (myBuildConfiguration instanceof BuildConfiguration) {
      getDynamicLibraryBinaries(((BuildConfiguration)myBuildConfiguration), result, processedFrameworks, processedTargets);
      // When the host and the bundle binary are the same file, it was already added as the host,
      // and no dependency search is done.
      if (!FileUtil.filesEqual(myTestHost, myTestBundleBinary)) {
        ContainerUtil.addIfNotNull(result, myTestBundleBinary);

        if (myTestHost != null) {
          // also collect the libraries of the dependency target that produces the test host
          Iterable<PBXTarget> targetDependencies =
            XcodeMetaData.getInstance(getProject()).getTargetDependencies(((BuildConfiguration)myBuildConfiguration).getTarget());
          for (PBXTarget target : targetDependencies) {
            BuildConfiguration othConfiguration = ((BuildConfiguration)myBuildConfiguration).getWithTarget(target);
            // Takes the first dependency whose product is the host's parent directory. For
            // example, host /Build/App.app/App has parent /Build/App.app, which matches the App
            // target's product; that target's libraries are then collected.
            if (othConfiguration != null && FileUtil.filesEqual(myTestHost.getParentFile(), othConfiguration.getProductFile())) {
              getDynamicLibraryBinaries(othConfiguration, result, processedFrameworks, processedTargets);
              break;
            }
          }
        }
      }
    }
    else if (myBuildConfiguration instanceof SwiftPackageManagerXcodeBuildConfiguration) {
      // For package-manager builds only the bundle binary is reported, with no library or
      // dependency traversal.
      ContainerUtil.addIfNotNull(result, myTestBundleBinary);
    }

    // Callers receive a read-only view.
    return Collections.unmodifiableSet(result);
  }

  @Override
  protected @NotNull CidrCommandLineConfigurator createCommandLineBuilder() {
    return new OCTestCommandLineConfigurator(
      this,
      myAppParameters,
      myBuildConfiguration.getPlatform(),
      myBuildConfiguration.getRunArchitecture(),
      myBuildConfiguration.getConfigurationBuildPath(),
      myBuildConfiguration.getProductFileName(),
      myTestHost,
      myTestBundle,
      myIsUITest,
      myTestScope,
      mySessionIdentifier,
      myBuildDestination.getSdk().isMacCatalyst()) {

      @Override
      protected void configParams(@NotNull GeneralCommandLine cl) throws ExecutionException {
        AppCodeRunConfigurationType type = myRunConfiguration.getType();
        // Compatibility is checked before any parameters are written, so an unsupported
        // destination fails with the platform error instead of producing a partial command line.
        if (!type.isCompatibleWith(myBuildDestination)) {
          throw OCInstaller.unsupportedPlatform(type, myPlatform);
        }

        super.configParams(cl);
      }

      @Override
      protected @NotNull File getTempConfigurationDir() {
        if (myBuildConfiguration instanceof BuildConfiguration) {
          // Resolves the resources folder against the target build directory. For example, build
          // dir /Build/Debug and setting Foo.xctest/Contents/Resources give
          // /Build/Debug/Foo.xctest/Contents/Resources. A null setting value falls back to the
          // default directory.
          String resourcesPath =
            ((BuildConfiguration)myBuildConfiguration).getBuildSetting("UNLOCALIZED_RESOURCES_FOLDER_PATH").getString();
          return resourcesPath == null ? super.getTempConfigurationDir() :
                 new File(((BuildConfiguration)myBuildConfiguration).getTargetBuildDir(), resourcesPath);
        }
        return super.getTempConfigurationDir();
      }

      @Override
      protected @NotNull SimulatorRuntime getSimulator() {
        return myBuildDestination.getSimulator().getRuntime();
      }

      @Override
      protected @NotNull AMDevice getDevice() throws ExecutionException {
        return myBuildDestination.getDeviceSafe();
      }

      @Override
      protected @Nullable String getProductModuleName() {
        // A missing resolve configuration logs an error and returns null. A configuration that
        // simply has no module name returns null without logging.
        OCResolveConfiguration resolveConfiguration = myBuildConfiguration.getResolveConfiguration();
        if (resolveConfiguration != null) {
          SwiftModuleManager moduleManager = SwiftModuleManager.getInstance(getProject());
          String moduleName = moduleManager.getProductModuleName(resolveConfiguration);
          if (moduleName != null) {
            return moduleName;
          }
        }
        else {
          CidrTestLog.LOG.error("Could not determine product module name, because no matching resolve context was found");
        }
        return null;
      }
    };
  }

  @Override
  public boolean shouldStartDebugServerOnDevice() {
    // UI tests never start the on-device debug server; other tests defer to the base installer's
    // decision.
    return !myIsUITest && super.shouldStartDebugServerOnDevice();
  }

  private static @NotNull String getTestRunnerPath(@NotNull BaseBuildConfiguration buildConfiguration) throws ExecutionException {
    String xcTestPath;
    // Only macOS and the iOS and tvOS simulators have an xctest runner here. macOS uses the one
    // inside Xcode, and the simulators use the platform's agent. Every other platform type throws,
    // reporting that the device does not support logic tests.
    switch (buildConfiguration.getPlatform().getType()) {
      case MACOS:
        xcTestPath = Xcode.getInstance().getSubFilePath("usr/bin/xctest");
        break;
      case IOS_SIMULATOR:
      case TVOS_SIMULATOR:
        xcTestPath = buildConfiguration.getPlatform().getRootSubFilePath("Developer/Library/Xcode/Agents/xctest");
        break;
      default:
        throw new ExecutionException(AppCodeBundle.message("run.deviceDoesNotSupportLogicTests",
                                                           buildConfiguration.getPlatform().getDisplayName()));
    }
    return xcTestPath;
  }

  private static boolean isUITest(@NotNull BuildConfiguration configuration) {
    // Reading the target's test kind from the project model is wrapped in a read action.
    return ReadAction.compute(() -> configuration.getTarget().isXCUITestTests());
  }
}
