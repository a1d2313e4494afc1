package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.Nullable;

import java.io.File;

/** Where a build puts its products and intermediates (null where the location does not say). */
public interface BuildLocationPaths {
  @Nullable
  File getProductsPath();

  @Nullable
  File getIntermediatesPath();
}
