package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Names an object (a target or a product) by id, in this project or in a linked one. */
public class PBXContainerItemProxy extends PBXObject {
  public PBXContainerItemProxy(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    return "PBXContainerItemProxy";
  }

  @Nullable
  public String getRemoteInfo() {
    return getString("remoteInfo");
  }

  /** The object named, when it is in this project file (linked projects are not followed here). */
  @Nullable
  public PBXObject resolve() {
    String containerPortal = getString("containerPortal");
    String remote = getString("remoteGlobalIDString");
    if (remote == null) return null;
    PBXProject project = getFile().getProjectObjectIfLoaded();
    if (containerPortal != null && project != null && project.getId() != null && !containerPortal.equals(project.getId().asString())) {
      return null;
    }
    return getFile().findById(PbxId.fromString(remote));
  }
}
