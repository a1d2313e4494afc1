package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** A file of the project: a source, a framework, a product, an xcconfig, a linked project. */
public class PBXFileReference extends PBXReference {
  public PBXFileReference(@NotNull PBXProjectFile file) {
    super(file);
  }
}
