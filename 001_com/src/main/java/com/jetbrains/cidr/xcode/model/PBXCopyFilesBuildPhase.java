/*
 * Copy-files build phase that exposes its destination. The dstSubfolderSpec string is mapped to a
 * DestinationType, and dstPath is returned unchanged.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXCopyFilesBuildPhase extends PBXBuildPhase {
  public PBXCopyFilesBuildPhase(PBXProjectFile projectFile) {
    super(projectFile, PBXBuildPhase.Type.COPY_FILES);
  }

  @Nullable
  public DestinationType getDestinationType() {
    return DestinationType.find(getString("dstSubfolderSpec", null));
  }

  @Nullable
  public String getDestinationPath() {
    return getString("dstPath", null);
  }

  /**
   * Only these four spec codes are recognised. Any other code, or a missing attribute, gives null
   * from find.
   */
  public enum DestinationType {
    ABSOLUTE("0"),
    PRODUCT_DIRECTORY("16"),
    PLUGINS("13"),
    RESOURCES("7");

    @NotNull
    private final String specValue;

    DestinationType(@NotNull String specValue) {
      this.specValue = specValue;
    }

    @Nullable
    static DestinationType find(@Nullable String specValue) {
      if (specValue == null) return null;
      for (DestinationType value : values()) {
        // Compares exact strings, so "16" matches but "016" does not.
        if (value.specValue.equals(specValue)) return value;
      }
      return null;
    }
  }
}
