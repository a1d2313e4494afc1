package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A product of a linked project, reached through a container item proxy. */
public class PBXReferenceProxy extends PBXReference {
  public PBXReferenceProxy(@NotNull PBXProjectFile file) {
    super(file);
  }

  /** A proxy names its type by {@code fileType}. */
  @Nullable
  @Override
  public String getFileTypeId() {
    return getString("fileType");
  }

  @Nullable
  public PBXContainerItemProxy getRemoteRef() {
    return resolveAttribute("remoteRef", PBXContainerItemProxy.class);
  }
}
