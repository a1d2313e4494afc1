package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** Visits the objects of a project file by kind; each method falls back to a more general one. A false result stops a walk. */
public class PbxObjectVisitor {
  public boolean visitObject(@NotNull PBXObject object) {
    return true;
  }

  public boolean visitReference(@NotNull PBXReference reference) {
    return visitObject(reference);
  }

  public boolean visitGroup(@NotNull PBXGroup group) {
    return visitReference(group);
  }

  public boolean visitCompositeGroup(@NotNull PBXCompositeGroup group) {
    return visitGroup(group);
  }

  public boolean visitTarget(@NotNull PBXTarget target) {
    return visitObject(target);
  }

  public boolean visitBuildFile(@NotNull PBXBuildFile buildFile) {
    return visitObject(buildFile);
  }

  public boolean visitBuildPhase(@NotNull PBXBuildPhase phase) {
    return visitObject(phase);
  }
}
