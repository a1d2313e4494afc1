package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** A target built by an external tool (make and the like). */
public class PBXLegacyTarget extends PBXTarget {
  public PBXLegacyTarget(@NotNull PBXProjectFile file) {
    super(file);
  }
}
