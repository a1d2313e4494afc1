package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named build configuration (Debug, Release, ...) of the project or of one target: the settings it declares, and
 * optionally an xcconfig file ({@code baseConfigurationReference}) whose settings lie below them.
 */
public class XCBuildConfiguration extends PBXObject implements BuildSettingValuesProvider, BuildSettingsProvider {
  public static final String BUILD_SETTINGS_ATTRIBUTE = "buildSettings";

  public XCBuildConfiguration(@NotNull PBXProjectFile file) {
    super(file);
  }

  @NotNull
  public String getName() {
    return getString("name", "");
  }

  @Override
  public String getComment() {
    return getName();
  }

  /** Debug by name, or because the configuration turns optimization off. */
  public boolean isDebug() {
    if (getName().toLowerCase().contains("debug")) return true;
    Object optimization = getBuildSettings().get("GCC_OPTIMIZATION_LEVEL");
    return "0".equals(optimization);
  }

  /** The settings the configuration itself declares (a live map: edits change the project). */
  @NotNull
  public Dictionary getBuildSettings() {
    Object value = get(BUILD_SETTINGS_ATTRIBUTE);
    if (value instanceof Dictionary) return (Dictionary)value;
    Dictionary settings = new Dictionary();
    if (value instanceof java.util.Map) {
      @SuppressWarnings("unchecked") java.util.Map<String, ?> map = (java.util.Map<String, ?>)value;
      settings.putAll(map);
    }
    put(BUILD_SETTINGS_ATTRIBUTE, settings);
    return settings;
  }

  @NotNull
  @Override
  public Dictionary getDeclaredBuildSettingValues() {
    return getBuildSettings();
  }

  /** The xcconfig file reference the configuration is based on. */
  @Nullable
  public PBXFileReference getBaseConfigurationReference() {
    return resolveAttribute("baseConfigurationReference", PBXFileReference.class);
  }

  @Nullable
  public VirtualFile getXCConfigFile() {
    PBXFileReference reference = getBaseConfigurationReference();
    return reference == null ? null : reference.findFile();
  }

  @Nullable
  public String getXCConfigFilePath() {
    PBXFileReference reference = getBaseConfigurationReference();
    return reference == null ? null : reference.resolvePath();
  }

  /** The target whose configuration this is; null for a project-level configuration. */
  @Nullable
  public PBXTarget getTarget() {
    PBXProject project = getFile().getProjectObjectIfLoaded();
    if (project == null) return null;
    for (PBXTarget target : project.getTargets()) {
      if (target.getBuildConfigurations().contains(this)) return target;
    }
    return null;
  }

  @NotNull
  public com.intellij.openapi.project.Project getProject() {
    return getFile().getProject();
  }

  /** The product's file name (FULL_PRODUCT_NAME, else PRODUCT_NAME) as the configuration resolves it. */
  @Nullable
  public String getProductFileName() {
    String full = getBuildSetting("FULL_PRODUCT_NAME").getString();
    return full != null ? full : getBuildSetting("PRODUCT_NAME").getString();
  }

  /**
   * Writes the setting's unresolved value into the configuration's own settings (removes it for none), through the
   * project file's manipulator, which writes the project file when its pending changes are committed.
   */
  public void setBuildSetting(@Nullable BuildSetting setting) {
    if (setting == null) return;
    getFile().getManipulator().setBuildSetting(this, setting.getName(), setting.getUnresolvedValue());
  }

  /** The project's configuration of the same name, below a target's one; null for the project's own. */
  @Nullable
  public XCBuildConfiguration getBaseConfiguration() {
    XCBuildConfiguration result = getFile().getProjectObject().getBuildConfigurationList().findConfiguration(getName());
    return result == this ? null : result;
  }

  /** The SDK SDKROOT names. */
  @Nullable
  public com.jetbrains.cidr.xcode.frameworks.AppleSdk getBaseSdk() {
    return getBuildSetting("SDKROOT").getSdk();
  }

  /** The build system of the target (for its SDK's platform), else the native one. */
  @Nullable
  public com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem getBuildSystem() {
    PBXTarget target = getTarget();
    com.jetbrains.cidr.xcode.frameworks.AppleSdk sdk = target == null ? null : getBaseSdk();
    if (sdk != null) return sdk.getPlatform().findBuildSystem(target.getBuildSystem());
    return com.jetbrains.cidr.xcode.frameworks.AppleSdkManager.getInstance()
      .findBuildSystem(com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem.Type.NATIVE);
  }

  /**
   * Writes the setting's unresolved text as {@link #setBuildSetting(BuildSetting)} does and tells whether the
   * configuration's own value changed; with writeUnchanged false an equal value is left as it is.
   */
  public boolean setBuildSetting(@Nullable BuildSetting setting, boolean writeUnchanged) {
    if (setting == null) return false;
    boolean changed = !java.util.Objects.equals(getBuildSettings().get(setting.getName()), setting.getUnresolvedString());
    if (changed || writeUnchanged) setBuildSetting(setting);
    return changed;
  }

  /** The targets whose configuration list holds this configuration (none for a project-level one). */
  @NotNull
  public java.util.List<PBXTarget> getTargets() {
    PBXProject project = getFile().getProjectObjectIfLoaded();
    if (project == null) return java.util.List.of();
    java.util.List<PBXTarget> result = new java.util.ArrayList<>();
    for (PBXTarget target : project.getTargets()) {
      if (target.getBuildConfigurations().contains(this)) result.add(target);
    }
    return result;
  }

  @NotNull
  public BuildSettingsResolver getResolver() {
    return BuildSettingsResolver.create(getFile(), getTarget(), getName());
  }

  /** The architectures built: those of ARCHS that VALID_ARCHS allows. */
  @NotNull
  public java.util.List<com.jetbrains.apple.sdk.ArchitectureValue> getProductArchitectures() {
    java.util.Set<com.jetbrains.apple.sdk.ArchitectureValue> archs = getBuildSetting("ARCHS").getArchitectures();
    archs.retainAll(getBuildSetting("VALID_ARCHS").getArchitectures());
    return new java.util.ArrayList<>(archs);
  }

  @NotNull
  public java.util.List<com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath> getAllHeaderSearchPaths() {
    XcodeMetaData metaData = XcodeMetaData.getInstance(getProject());
    return metaData.getConfigurationHeaderSearchPaths(metaData.getResolveConfigurationFor(this));
  }

  /** The header roots of the configuration's (Objective-C) sources. */
  @NotNull
  public com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots getProjectHeadersRoots() {
    return XcodeMetaData.getInstance(getProject()).getAllConfigurationRoots(this, com.jetbrains.cidr.lang.CLanguageKind.OBJ_C);
  }

  @NotNull
  @Override
  public BuildSetting getBuildSetting(@NotNull String settingName) {
    return getResolver().getBuildSetting(settingName);
  }

  /** The product's name as resolved ({@code PRODUCT_NAME}); the target's product name where unset. */
  @Nullable
  public String getProductName() {
    String name = getBuildSetting("PRODUCT_NAME").getString();
    if (name != null && !name.isEmpty()) return name;
    PBXTarget target = getTarget();
    return target == null ? null : target.getProductName();
  }

  @NotNull
  public String getDisplayName(boolean full) {
    PBXTarget target = getTarget();
    return full && target != null ? target.getName() + " | " + getName() : getName();
  }
}
