package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The build settings of one build configuration for an SDK and architectures: the levels of its project file
 * (defaults, platform, SDK, xcconfigs, project, target) resolved for the configuration, the SDK and the first
 * architecture. Subclasses say which configuration, SDK and architectures; the levels are read on first use.
 */
public abstract class XCCoreBuildSettings extends BuildSettingsResolver {
  @NotNull private final Project myProject;
  @Nullable private volatile BuildSettingsResolver myResolver;

  protected XCCoreBuildSettings(@NotNull Project project) {
    myProject = project;
  }

  protected abstract @NotNull XCBuildConfiguration getBuildConfiguration();

  /** The SDK the settings are for; null when the configuration names none that is installed. */
  protected abstract @Nullable AppleSdk getSdk();

  /** The architectures the settings are for; null for those the configuration declares. */
  protected abstract @Nullable Set<ArchitectureValue> getArchitectures();

  /** Whether SDK and architecture are given from outside (a destination) rather than read from SDKROOT/ARCHS. */
  protected abstract boolean areSdkAndArchitectureOverridden();

  protected boolean areArchitecturesOverridden() {
    return areSdkAndArchitectureOverridden();
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @NotNull
  @Override
  public PBXProjectFile getProjectFile() {
    return getBuildConfiguration().getFile();
  }

  /** The target of the configuration; null for a project-level configuration. */
  public @Nullable PBXTarget getTarget() {
    return getBuildConfiguration().getTarget();
  }

  /** The SDK the product is built against. */
  public @Nullable AppleSdk getBaseSdk() {
    return getSdk();
  }

  public @Nullable ApplePlatform getPlatform() {
    AppleSdk sdk = getBaseSdk();
    return sdk == null ? null : sdk.getPlatform();
  }

  /** The minimum OS version of the SDK's platform (MACOSX_DEPLOYMENT_TARGET, IPHONEOS_DEPLOYMENT_TARGET, ...). */
  public @Nullable String getDeploymentTarget() {
    String settingName = getDeploymentTargetSettingName();
    return settingName == null ? null : getBuildSetting(settingName).getString();
  }

  /** The deployment target setting of the SDK's platform; null where the platform has none. */
  public @Nullable BuildSetting getDeploymentTargetSetting() {
    String settingName = getDeploymentTargetSettingName();
    return settingName == null ? null : getBuildSetting(settingName);
  }

  public @Nullable String getDeploymentTargetSettingName() {
    ApplePlatform platform = getPlatform();
    if (platform == null) return null;
    switch (platform.getType()) {
      case MACOS: return "MACOSX_DEPLOYMENT_TARGET";
      case IOS:
      case IOS_SIMULATOR: return "IPHONEOS_DEPLOYMENT_TARGET";
      case TVOS:
      case TVOS_SIMULATOR: return "TVOS_DEPLOYMENT_TARGET";
      case WATCH:
      case WATCH_SIMULATOR: return "WATCHOS_DEPLOYMENT_TARGET";
      case DRIVERKIT: return "DRIVERKIT_DEPLOYMENT_TARGET";
      default: return null;
    }
  }

  /** The resolver of the configuration's levels, made on first use for the SDK and the first architecture. */
  @NotNull
  protected BuildSettingsResolver getCoreResolver() {
    BuildSettingsResolver resolver = myResolver;
    if (resolver == null) {
      XCBuildConfiguration configuration = getBuildConfiguration();
      Set<ArchitectureValue> archs = areArchitecturesOverridden() ? getArchitectures() : null;
      String arch = archs == null || archs.isEmpty() ? null : archs.iterator().next().getId();
      AppleSdk sdk = areSdkAndArchitectureOverridden() ? getSdk() : null;
      resolver = BuildSettingsResolver.create(configuration.getFile(), configuration.getTarget(), configuration.getName(), arch, sdk);
      myResolver = resolver;
    }
    return resolver;
  }

  @NotNull
  @Override
  public List<Level> getLevels() {
    return getCoreResolver().getLevels();
  }

  @NotNull
  @Override
  public Map<String, String> getConditions() {
    return getCoreResolver().getConditions();
  }

  @Nullable
  @Override
  public String getBasePath() {
    return getCoreResolver().getBasePath();
  }

  @Override
  public String toString() {
    XCBuildConfiguration configuration = getBuildConfiguration();
    PBXTarget target = configuration.getTarget();
    return (target == null ? "project" : target.getName()) + "/" + configuration.getName() + " for " + getSdk();
  }
}
