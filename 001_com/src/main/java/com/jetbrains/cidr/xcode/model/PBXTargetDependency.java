/*
 * Models a dependency of one target on another, reached through the container item proxy held in
 * targetProxy.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.Nullable;

public class PBXTargetDependency extends PBXObject {

  public PBXTargetDependency(PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    return getClass().getSimpleName();
  }

  @Nullable
  public PBXTarget resolveTarget() {
    PBXContainerItemProxy proxy = getTargetProxy();
    // The proxy's resolved object is cast to a target, and a missing proxy gives null.
    return proxy == null ? null : (PBXTarget)proxy.resolve();
  }

  @Nullable
  public PBXContainerItemProxy getTargetProxy() {
    return resolveAttribute("targetProxy", PBXContainerItemProxy.class);
  }
}
