package com.jetbrains.cidr.cocoapods;

import com.intellij.openapi.util.Couple;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

/**
 * How the Pods manifest (Manifest.lock) stands against the Podfile: whether it exists, the pods added and removed, and
 * for outdated pods (current, new) and for incompatible ones (current, requirement) versions.
 */
public final class ManifestStatus {
  private final boolean myExists;
  @NotNull private final List<String> myAdded;
  @NotNull private final List<String> myRemoved;
  @NotNull private final Map<String, Couple<String>> myOutdated;
  @NotNull private final Map<String, Couple<String>> myIncompatible;

  public ManifestStatus(boolean exists,
                        @NotNull List<String> added,
                        @NotNull List<String> removed,
                        @NotNull Map<String, Couple<String>> outdated,
                        @NotNull Map<String, Couple<String>> incompatible) {
    myExists = exists;
    myAdded = added;
    myRemoved = removed;
    myOutdated = outdated;
    myIncompatible = incompatible;
  }

  public boolean exists() {
    return myExists;
  }

  @NotNull
  public List<String> getAdded() {
    return myAdded;
  }

  @NotNull
  public List<String> getRemoved() {
    return myRemoved;
  }

  @NotNull
  public Map<String, Couple<String>> getOutdated() {
    return myOutdated;
  }

  @NotNull
  public Map<String, Couple<String>> getIncompatible() {
    return myIncompatible;
  }
}
