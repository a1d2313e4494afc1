package com.jetbrains.cidr.cocoapods;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * The state of a project's pods as the status script reports it: whether Podfile.lock exists, the manifest's state,
 * the pods that can't be had (with what of them is unknown), and whether the lock file and the manifest differ.
 */
public final class PodsStatus {
  /** What of a pod the sources don't know. */
  public enum DependencyProperty {
    NAME("name"),
    VERSION("version");

    @NotNull private final String myName;

    DependencyProperty(@NotNull String name) {
      myName = name;
    }

    @Nullable
    public static DependencyProperty findByName(@Nullable String name) {
      for (DependencyProperty each : values()) {
        if (each.myName.equals(name)) return each;
      }
      return null;
    }
  }

  private final boolean myLockFileExists;
  @NotNull private final ManifestStatus myManifestStatus;
  @NotNull private final Map<String, DependencyProperty> myUnavailablePods;
  private final boolean myLockFileAndManifestDiffer;

  public PodsStatus(boolean lockFileExists,
                    @NotNull ManifestStatus manifestStatus,
                    @NotNull Map<String, DependencyProperty> unavailablePods,
                    boolean lockFileAndManifestDiffer) {
    myLockFileExists = lockFileExists;
    myManifestStatus = manifestStatus;
    myUnavailablePods = unavailablePods;
    myLockFileAndManifestDiffer = lockFileAndManifestDiffer;
  }

  public boolean isLockFileExists() {
    return myLockFileExists;
  }

  @NotNull
  public ManifestStatus getManifestStatus() {
    return myManifestStatus;
  }

  @NotNull
  public Map<String, DependencyProperty> getUnavailablePods() {
    return myUnavailablePods;
  }

  public boolean isLockFileAndManifestDiffer() {
    return myLockFileAndManifestDiffer;
  }
}
