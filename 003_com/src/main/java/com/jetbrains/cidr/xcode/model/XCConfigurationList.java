package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The build configurations of the project or of one target, with the default one. */
public class XCConfigurationList extends PBXObject {
  public XCConfigurationList(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    PBXProjectFile projectFile = getFile();
    PBXProject project = projectFile.getProjectObjectIfLoaded();
    if (project == null) return null;
    if (project.getBuildConfigurationList() == this) {
      return String.format("Build configuration list for PBXProject \"%s\"", projectFile.getName());
    }
    PBXTarget target = getTarget();
    return target == null ? null : "Build configuration list for " + target.getKind() + " \"" + target.getName() + "\"";
  }

  /** The target whose list this is; null for the project's list. */
  @Nullable
  public PBXTarget getTarget() {
    PBXProject project = getFile().getProjectObjectIfLoaded();
    if (project == null) return null;
    for (PBXTarget target : project.getTargets()) {
      if (target.resolveAttribute("buildConfigurationList", XCConfigurationList.class) == this) return target;
    }
    return null;
  }

  @NotNull
  public List<XCBuildConfiguration> getConfigurations() {
    return resolveAttributeList("buildConfigurations", XCBuildConfiguration.class);
  }

  /** The named default; else the first configuration; null only for an empty list. */
  @Nullable
  public XCBuildConfiguration getDefaultConfiguration() {
    XCBuildConfiguration res = findConfiguration(getString("defaultConfigurationName"));
    if (res != null) return res;
    List<XCBuildConfiguration> configurations = getConfigurations();
    return configurations.isEmpty() ? null : configurations.get(0);
  }

  @Nullable
  public XCBuildConfiguration findConfiguration(@Nullable String name) {
    if (name == null) return null;
    for (XCBuildConfiguration configuration : getConfigurations()) {
      if (name.equals(configuration.getName())) return configuration;
    }
    return null;
  }
}
