package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Copies files into a folder of the product (frameworks, resources, plug-ins, ...). */
public class PBXCopyFilesBuildPhase extends PBXBuildPhase {
  public PBXCopyFilesBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.COPY_FILES);
  }

  @Nullable
  public DestinationType getDestinationType() {
    return DestinationType.find(getString("dstSubfolderSpec"));
  }

  /** The sub-path under the destination folder (dstPath); empty or null for the folder itself. */
  @Nullable
  public String getDestinationPath() {
    return getString("dstPath");
  }

  /** Each type maps to the code stored in dstSubfolderSpec. */
  public enum DestinationType {
    ABSOLUTE("0"),
    WRAPPER("1"),
    EXECUTABLES("6"),
    RESOURCES("7"),
    FRAMEWORKS("10"),
    SHARED_FRAMEWORKS("11"),
    SHARED_SUPPORT("12"),
    PLUGINS("13"),
    PRODUCT_DIRECTORY("16");

    @NotNull private final String specValue;

    DestinationType(@NotNull String specValue) {
      this.specValue = specValue;
    }

    @NotNull
    public String getSpecValue() {
      return specValue;
    }

    @Nullable
    static DestinationType find(@Nullable String specValue) {
      if (specValue == null) return null;
      for (DestinationType value : values()) {
        if (value.specValue.equals(specValue)) return value;
      }
      return null;
    }
  }
}
