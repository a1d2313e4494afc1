package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.Dictionary;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The root object of a project file: the main group, the targets and the project-level configurations. */
public class PBXProject extends PBXObject {
  public PBXProject(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    return "Project object";
  }

  @NotNull
  public PBXGroup getMainGroup() {
    return resolveNotNullAttribute("mainGroup", PBXGroup.class);
  }

  @Nullable
  public PBXGroup getProductRefGroup() {
    return resolveAttribute("productRefGroup", PBXGroup.class);
  }

  @NotNull
  public List<PBXTarget> getTargets() {
    return resolveAttributeList("targets", PBXTarget.class);
  }

  @NotNull
  public XCConfigurationList getBuildConfigurationList() {
    return resolveNotNullAttribute("buildConfigurationList", XCConfigurationList.class);
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildConfigurations() {
    return getBuildConfigurationList().getConfigurations();
  }

  /** The project folder relative to the folder holding the .xcodeproj ("" when the same). */
  @NotNull
  public String getProjectDirPath() {
    return getString("projectDirPath", "");
  }

  @NotNull
  public Dictionary getProjectAttributes() {
    return getDictionary("attributes", Dictionary.EMPTY_DICTIONARY);
  }

  /** The organization the project's attributes name (ORGANIZATIONNAME), or null. */
  @Nullable
  public String getOrganizationName() {
    return getProjectAttributes().getString("ORGANIZATIONNAME");
  }

  /** Sets (or with null removes) the organization in the project's attributes. */
  public void setOrganizationName(@Nullable String name) {
    Dictionary attributes = getDictionary("attributes");
    if (attributes == null) {
      attributes = new Dictionary();
      put("attributes", attributes);
    }
    if (name == null) attributes.remove("ORGANIZATIONNAME");
    else attributes.put("ORGANIZATIONNAME", name);
  }

  /** The prefix of new class names the project's attributes name (CLASSPREFIX), or null. */
  @Nullable
  public String getClassPrefix() {
    return getProjectAttributes().getString("CLASSPREFIX");
  }
}
