package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A target's dependency on a product of a Swift package ({@code packageProductDependencies}). */
public class XCSwiftPackageProductDependency extends PBXObject {
  public XCSwiftPackageProductDependency(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Nullable
  public String getProductName() {
    return getString("productName");
  }

  /** The remote package the product comes from; null for a local package. */
  @Nullable
  public XCRemoteSwiftPackageReference getRemotePackage() {
    return resolveAttribute("package", XCRemoteSwiftPackageReference.class);
  }
}
