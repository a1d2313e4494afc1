/*
 * Builds the SdkInfo for a project's Swift code from CMake cache variables and, on macOS, from the
 * SDK found on disk or through xcrun, reading plist keys with the defaults tool. The result is
 * cached in this project service and recomputed only when the build-settings modification tracker
 * changes. Each private helper derives its value independently and falls back to a fixed default
 * (macosx or linux, x86_64). getSDKPath is called again inside several helpers, so one computation
 * can launch xcrun more than once.
 */
package com.jetbrains.swift;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.jetbrains.cidr.cpp.cmake.CMakeException;
import com.jetbrains.cidr.cpp.cmake.model.CMakeModel;
import com.jetbrains.cidr.cpp.cmake.model.CMakeModelConfigurationData;
import com.jetbrains.cidr.cpp.cmake.model.CMakeVariable;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceModificationTrackers;
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSdkSettingsProvider {

  public static SwiftSdkSettingsProvider getInstance(Project project) {
    return ServiceManager.getService(project, SwiftSdkSettingsProvider.class);
  }

  @NotNull
  private final Project myProject;
  @NotNull
  private final CachedValue<SdkInfo> cachedSdkData;

  public SwiftSdkSettingsProvider(@NotNull Project project) {
    myProject = project;
    // Builds the SdkInfo lazily; the build-settings tracker is its only dependency, so any change
    // it counts drops the cached value and nothing else does.
    cachedSdkData = CachedValuesManager.getManager(myProject).createCachedValue(() -> CachedValueProvider.Result.create(
      new SdkInfo(getTargetPlatformCanonicalName(),
                  getTargetPlatformName(),
                  getTargetPlatformArchitecture(),
                  getSDKPath(), SwiftCompilerSettings.getDefaultSwiftVersion()),
      OCWorkspaceModificationTrackers.getInstance(project).getBuildSettingsChangesTracker()), false);
  }

  @NotNull
  public SdkInfo getSdkInfo() {
    return cachedSdkData.getValue();
  }

  @NotNull
  private String getTargetPlatformName() {
    final String sdkPath = getSDKPath();
    if (sdkPath != null) {
      // Three levels above the SDK: for an SDK at /A/B/C/D the file read is /A/Info.plist.
      final String sdkSettingsPath = sdkPath + "/../../../Info.plist";
      if (FileUtil.exists(sdkSettingsPath)) {
        final GeneralCommandLine cmd = new GeneralCommandLine("defaults", "read", sdkSettingsPath, "Name");
        final String targetName = ExecUtil.execAndReadLine(cmd);
        if (targetName != null) return targetName;
      }
    }
    // Off macOS getSDKPath returns null, so the name there is always linux.
    return SystemInfo.isMac ? "macosx" : "linux";
  }

  @Nullable
  private String getSDKPath() {
    if (!SystemInfo.isMac) {
      return null;
    }
    String sdkPathOrName = getCMakeVariableValue("CMAKE_OSX_SYSROOT");
    // A missing sysroot is treated as the SDK name macosx; an existing path is returned as is; any
    // other value is taken as an SDK name and resolved through xcrun.
    if (sdkPathOrName == null) {
      OCLog.LOG.warn("Can't detect Swift SDK. CMake variable CMAKE_OSX_SYSROOT is invalid. Using \"macosx\" as a default.");
      sdkPathOrName = "macosx";
    }
    else if (FileUtil.exists(sdkPathOrName)) {
      return sdkPathOrName;
    }

    final GeneralCommandLine cmd = new GeneralCommandLine("xcrun", "--sdk", sdkPathOrName, "--show-sdk-path");
    final String path = ExecUtil.execAndReadLine(cmd);
    // xcrun output that is not an existing path yields null after a warning.
    if (FileUtil.exists(path)) {
      return path;
    }
    OCLog.LOG.warn("Swift SDK is not found on path " + path);
    return null;
  }

  @NotNull
  private String getTargetPlatformArchitecture() {
    final String architectures = getCMakeVariableValue("CMAKE_OSX_ARCHITECTURES");
    // Unset architectures default to x86_64; a set value is passed through unchanged.
    return architectures == null ? "x86_64" : architectures;
  }

  @NotNull
  private String getTargetPlatformCanonicalName() {
    final String sdkPath = getSDKPath();
    // Built before the null check, but read only when sdkPath is non-null.
    final String sdkSettingsPath = sdkPath + File.separator + "SDKSettings.plist";

    if (sdkPath != null && FileUtil.exists(sdkSettingsPath)) {
      final GeneralCommandLine cmd = new GeneralCommandLine("defaults", "read", sdkSettingsPath, "CanonicalName");
      final String result = ExecUtil.execAndReadLine(cmd);
      if (result != null) return result;
    }

    // Without a canonical name from SDKSettings.plist, the platform name is used instead.
    return getTargetPlatformName();
  }

  @Nullable
  private String getCMakeVariableValue(@NotNull String variableName) {
    try {
      final CMakeModel model = CMakeWorkspace.getInstance(myProject).getModel();
      if (model == null) return null;

      // The first configuration whose cache defines the variable wins; later configurations are
      // not consulted.
      for (CMakeModelConfigurationData configurationData: model.getConfigurationData()) {
        final CMakeVariable variable = configurationData.getCacheConfigurator().findVariable(variableName);
        if (variable != null) {
          return variable.getValue();
        }
      }
    }
    catch (CMakeException e) {
      OCLog.LOG.warn("Error while getting CMake variable \"" + variableName + "\" " + e.getMessage());
    }
    return null;
  }
}
