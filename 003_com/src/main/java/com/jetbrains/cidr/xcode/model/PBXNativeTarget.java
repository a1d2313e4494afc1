package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A target Xcode builds itself, with a product type (application, framework, tool, library, test bundle). */
public class PBXNativeTarget extends PBXTarget {
  public PBXNativeTarget(@NotNull PBXProjectFile pbxProjectFile) {
    super(pbxProjectFile);
  }

  @Nullable
  @Override
  public String getProductTypeName() {
    return getString("productType");
  }

  /** The product type's identifier (e.g. {@code com.apple.product-type.application}), as the templates name allowed types. */
  @Nullable
  public String getProductTypeId() {
    return getProductTypeName();
  }

  @Nullable
  public PBXFileReference getProductReference() {
    return resolveAttribute("productReference", PBXFileReference.class);
  }

  @Override
  public boolean isExecutable() {
    return isTool() || isApplication();
  }

  @Override
  public boolean isTool() {
    String typeName = getProductTypeName();
    return typeName != null && typeName.startsWith("com.apple.product-type.tool");
  }

  @Override
  public boolean isApplication() {
    String typeName = getProductTypeName();
    return typeName != null && typeName.startsWith("com.apple.product-type.application");
  }

  @Override
  public boolean isFramework() {
    String typeName = getProductTypeName();
    return typeName != null && typeName.startsWith("com.apple.product-type.framework");
  }

  /** An app extension of any kind (com.apple.product-type.app-extension, watchkit2-extension, tv-app-extension, ...). */
  @Override
  public boolean isApplicationExtension() {
    String typeName = getProductTypeName();
    return typeName != null && typeName.startsWith("com.apple.product-type.") && typeName.contains("extension");
  }

  @Override
  public boolean isStaticLibrary() {
    return "com.apple.product-type.library.static".equals(getProductTypeName());
  }

  @Override
  public boolean isOCUnitTests() {
    return isTestBundle("com.apple.product-type.bundle.ocunit-test", ".octest");
  }

  @Override
  public boolean isXCTestTests() {
    return isTestBundle("com.apple.product-type.bundle.unit-test", ".xctest");
  }

  private boolean isTestBundle(@NotNull String testType, @NotNull String extension) {
    String typeName = getProductTypeName();
    if (testType.equals(typeName)) return true;
    if (!"com.apple.product-type.bundle".equals(typeName)) return false;
    PBXFileReference productReference = getProductReference();
    return productReference != null && productReference.getDisplayName().endsWith(extension);
  }

  @Override
  public com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem.Type getBuildSystem() {
    return com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem.Type.NATIVE;
  }

  /** The product type the platform's specs declare for the target's productType; null where unknown. */
  @org.jetbrains.annotations.Nullable
  public com.jetbrains.cidr.xcode.frameworks.AppleProductType getProductType(@org.jetbrains.annotations.Nullable com.jetbrains.cidr.xcode.frameworks.ApplePlatform platform) {
    return platform == null ? null : platform.findProductType(getProductTypeName());
  }
}
