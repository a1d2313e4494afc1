package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One target depending on another, named directly or through a proxy. */
public class PBXTargetDependency extends PBXObject {
  public PBXTargetDependency(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    return "PBXTargetDependency";
  }

  @Nullable
  public PBXTarget resolveTarget() {
    PBXTarget target = resolveAttribute("target", PBXTarget.class);
    if (target != null) return target;
    PBXContainerItemProxy proxy = getTargetProxy();
    PBXObject resolved = proxy == null ? null : proxy.resolve();
    return resolved instanceof PBXTarget ? (PBXTarget)resolved : null;
  }

  @Nullable
  public PBXContainerItemProxy getTargetProxy() {
    return resolveAttribute("targetProxy", PBXContainerItemProxy.class);
  }
}
