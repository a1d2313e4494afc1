/*
 * Holds an application run configuration's executable choice, its make-active flag and its
 * app-extension info, and turns them into a run state. getState picks the app-extension launcher
 * when extension info is set and the plain launcher otherwise, and the state it returns starts
 * that launcher's process and shows it in a new console. The executable, either a file path or a
 * target in a project, and the make-active flag are saved as element attributes by writeExternal
 * and read back by readExternal. The two app-extension fields are not saved, and only clone
 * carries them over.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionInfo;
import com.jetbrains.cidr.xcode.model.AppCodeBuildConfiguration;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Runs an application target (or, when the executable is an application extension, debugs that extension in a host
 * application). The executable defaults to the target's product; it may name another target or a file path.
 */
public class AppCodeAppRunConfiguration extends AppCodeRunConfiguration {
  /**
   * Null means no executable was chosen. When the configuration is read back, a stored path wins
   * over a stored target.
   */
  @Nullable private ExecutableData myExecutableData;
  /**
   * Starts true, and readExternal keeps it true unless the stored attribute is exactly "false".
   */
  private boolean myMakeActive = true;
  /**
   * A non-null value switches getState to the app-extension launcher. This value is not saved with
   * the configuration.
   */
  @Nullable private ApplicationExtensionInfo myAppExtensionInfo;
  @NotNull private List<ApplicationExtensionInfo> myEmbeddedAppExtensionInfoList = Collections.emptyList();

  public AppCodeAppRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /**
   * The launcher is picked once, when the state is made. Setting extension info later does not
   * change a state that has already been returned.
   */
  @Override
  @Nullable
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    // The launcher runs the build's product on the execution target's destination (an app extension in its host app).
    AppCodeLauncher launcher = isConfiguredForExtensionsDebugging() ? new AppCodeAppExtensionLauncher(this) : new AppCodeLauncher(this);
    return new CommandLineState(environment) {
      @Override
      public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
        ProcessHandler handler = launcher.startProcess(this);
        ConsoleViewImpl console = new ConsoleViewImpl(getProject(), GlobalSearchScope.allScope(getProject()), false, true);
        // The console is attached to the handler before the result is returned, so the console
        // receives the process output.
        console.attachToProcess(handler);
        return new DefaultExecutionResult(console, handler);
      }
    };
  }

  @Nullable
  public ExecutableData getExecutableData() {
    return myExecutableData;
  }

  public void setExecutableData(@Nullable ExecutableData executableData) {
    myExecutableData = executableData;
  }

  public boolean isMakeActive() {
    return myMakeActive;
  }

  public void setMakeActive(boolean makeActive) {
    myMakeActive = makeActive;
  }

  @Nullable
  public ApplicationExtensionInfo getAppExtensionInfo() {
    return myAppExtensionInfo;
  }

  public void setAppExtensionInfo(@Nullable ApplicationExtensionInfo appExtensionInfo) {
    myAppExtensionInfo = appExtensionInfo;
  }

  @NotNull
  public List<ApplicationExtensionInfo> getEmbeddedAppExtensionInfoList() {
    return myEmbeddedAppExtensionInfoList;
  }

  public void setEmbeddedAppExtensionInfoList(@NotNull List<ApplicationExtensionInfo> list) {
    myEmbeddedAppExtensionInfoList = list;
  }

  /** The run debugs an application extension when the executable target is one. */
  public boolean isConfiguredForExtensionsDebugging() {
    return myAppExtensionInfo != null;
  }

  /** The build configuration, named as this configuration's one, of the executable's target when that is another target. */
  @Nullable
  public XCBuildConfiguration getAppExtensionXCBuildConfiguration() {
    final ExecutableData executableData = myExecutableData;
    final BuildTargetAndConfigurationData data = getTargetAndConfigurationData();
    // An executable given as a path has no target, so it also yields null. So does a configuration
    // that has no target and configuration data.
    if (executableData == null || executableData.target == null || data == null) return null;
    final AppCodeBuildTarget<?> target = getHelper().findTarget(executableData.target);
    // The configuration is matched by name. If this run configuration uses Debug, the executable
    // target's Debug configuration is used.
    final AppCodeBuildConfiguration configuration = getHelper().findConfiguration(target, data.configurationName);
    return configuration != null ? configuration.getBuildConfiguration() : null;
  }

  /** The executable of the application extension built for the destination, or null when the run debugs no extension. */
  @Nullable
  public File getAppExtensionExecutableFile(@NotNull BuildDestination destination) {
    // Returns null in every case where the lookup above does, for example when there is no
    // executable, the executable is a path, or the configuration is missing.
    final XCBuildConfiguration configuration = getAppExtensionXCBuildConfiguration();
    final ExecutableData executableData = myExecutableData;
    if (configuration == null || executableData == null) return null;
    final AppCodeBuildTarget<?> target = getHelper().findTarget(executableData.target);
    final PBXTarget pbxTarget = target != null ? target.getTarget() : null;
    // The executable comes from a build configuration made from the target's Xcode target for this
    // destination and scheme.
    return pbxTarget == null ? null : new BuildConfiguration(pbxTarget, configuration, destination, getSchemeName()).getExecutableFile();
  }

  @Override
  public void readExternal(@NotNull Element element) {
    super.readExternal(element);
    // A missing attribute also gives true, which matches the field's default.
    myMakeActive = !"false".equals(element.getAttributeValue("MAKE_ACTIVE"));
    final String path = element.getAttributeValue("EXECUTABLE_PATH");
    final String target = element.getAttributeValue("EXECUTABLE_TARGET");
    // When neither attribute is present, the executable is set to null. The project attribute may
    // be absent, which leaves the target's project name null.
    myExecutableData = path != null ? new ExecutableData(path)
                                    : target != null
                                      ? new ExecutableData(new BuildTargetData(element.getAttributeValue("EXECUTABLE_PROJECT"), target))
                                      : null;
  }

  @Override
  public void writeExternal(@NotNull Element element) {
    super.writeExternal(element);
    element.setAttribute("MAKE_ACTIVE", Boolean.toString(myMakeActive));
    final ExecutableData executableData = myExecutableData;
    // Only one form is written, and the path comes first, which matches the order in which
    // readExternal reads them back.
    if (executableData != null && executableData.path != null) {
      element.setAttribute("EXECUTABLE_PATH", executableData.path);
    }
    else if (executableData != null && executableData.target != null) {
      // The project name is written only when it is known, and a missing attribute reads back as
      // null.
      if (executableData.target.projectName != null) element.setAttribute("EXECUTABLE_PROJECT", executableData.target.projectName);
      element.setAttribute("EXECUTABLE_TARGET", executableData.target.targetName);
    }
  }

  @Override
  public RunConfiguration clone() {
    final AppCodeAppRunConfiguration result = (AppCodeAppRunConfiguration)super.clone();
    // These fields are assigned by reference, so the copy shares the same executable data,
    // extension info and list objects with this configuration.
    result.myExecutableData = myExecutableData;
    result.myMakeActive = myMakeActive;
    result.myAppExtensionInfo = myAppExtensionInfo;
    result.myEmbeddedAppExtensionInfoList = myEmbeddedAppExtensionInfoList;
    return result;
  }
}
