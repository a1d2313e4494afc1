/*
 * Models a list of build configurations owned by the project or by one target, with a default
 * chosen by name.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCConfigurationList extends PBXObject {

  public XCConfigurationList(PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    final PBXProjectFile projectFile = getFile();
    final PBXProject project = projectFile.getProjectObject();
    // The owner is found by identity: the project is checked first, then each target in order. If
    // neither owns the list, there is no comment.
    if (project.getBuildConfigurationList() == this) {
      return String.format("Build configuration list for PBXProject \"%s\"", projectFile.getName());
    }
    for (PBXTarget target : project.getTargets()) {
      if (target.getBuildConfigurationList() == this) {
        return "Build configuration list for " + target.getKind() + " \"" + target.getName() + "\"";
      }
    }
    return null;
  }

  @Nullable
  public PBXTarget getTarget() {
    // The target comes from the first configuration, so an empty list gives null.
    final XCBuildConfiguration buildConfiguration = ContainerUtil.getFirstItem(getConfigurations());
    return buildConfiguration == null ? null : buildConfiguration.getTarget();
  }

  @NotNull
  public List<XCBuildConfiguration> getConfigurations() {
    return resolveAttributeList("buildConfigurations", XCBuildConfiguration.class);
  }

  @Nullable
  public XCBuildConfiguration getDefaultConfiguration() {
    // Falls back to the first configuration when the name is missing or matches none. For example,
    // a default name of Release with only Debug and Staging gives Debug; the result is null only
    // for an empty list.
    String defaultConfigurationName = getAttribute("defaultConfigurationName", String.class);
    if (defaultConfigurationName != null) {
      XCBuildConfiguration res = findConfiguration(defaultConfigurationName);
      if (res != null) return res;
    }

    List<XCBuildConfiguration> configurations = getConfigurations();
    return configurations.isEmpty() ? null : configurations.get(0);
  }

  @Nullable
  public XCBuildConfiguration findConfiguration(@Nullable final String name) {
    // A null name matches nothing. Matching is exact and case-sensitive, and the first match in
    // list order wins.
    if (name == null) return null;
    for (XCBuildConfiguration configuration : getConfigurations()) {
      if (configuration.getName().equals(name)) {
        return configuration;
      }
    }
    return null;
  }
}
