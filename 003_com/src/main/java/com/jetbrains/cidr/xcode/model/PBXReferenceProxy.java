package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A product of a linked project, reached through a container item proxy. */
public class PBXReferenceProxy extends PBXReference {
  public PBXReferenceProxy(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Nullable
  public PBXContainerItemProxy getRemoteRef() {
    return resolveAttribute("remoteRef", PBXContainerItemProxy.class);
  }
}
