/*
 * Classifies an Xcode native target by its "productType" attribute and maps that type to a
 * platform product type and its default package type. Most checks match a prefix or the exact type
 * id. The test-bundle checks also accept the generic bundle type when the product file name ends
 * with the matching suffix. The icon is computed on first request by trying the macOS and then the
 * iOS product type, walking each one's base-type chain. The result is cached in a Ref, even when
 * it is null.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Ref;
import com.jetbrains.cidr.xcode.frameworks.ApplePackageType;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleProductType;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;

import icons.AppcodeIcons;
import icons.CidrLangIcons;

import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class PBXNativeTarget extends PBXTarget {
  /**
   * Null means the icon has not been computed yet; a Ref holding null means it was computed and no
   * icon resulted. The field is assigned only in getIcon, so a later change of productType does
   * not change the cached icon.
   */
  @Nullable
  private Ref<Icon> iconRef;

  public PBXNativeTarget(final PBXProjectFile pbxProjectFile) {
    super(pbxProjectFile);
  }

  @Nullable
  public AppleProductType getProductType(@Nullable final ApplePlatform platform) {
    // A null platform gives null, so findTypeIcon just skips a platform it could not get.
    if (platform == null) return null;
    String typeName = getProductTypeName();
    return platform.findProductType(typeName);
  }

  @Nullable
  public ApplePackageType getPackageType(@Nullable final ApplePlatform platform) {
    final AppleProductType productType = getProductType(platform);
    return productType == null ? null : productType.getDefaultPackageType();
  }

  @Nullable
  @Override
  public String getProductTypeName() {
    return getAttribute("productType", String.class);
  }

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
    final String typeName = getProductTypeName();
    return typeName != null && typeName.startsWith("com.apple.product-type.tool");
  }

  @Override
  public boolean isApplication() {
    final String typeName = getProductTypeName();
    return typeName != null && typeName.startsWith("com.apple.product-type.application");
  }

  @Override
  public boolean isFramework() {
    final String typeName = getProductTypeName();
    return typeName != null && typeName.startsWith("com.apple.product-type.framework");
  }

  @Override
  public boolean isApplicationExtension() {
    final String typeName = getProductTypeName();
    // Any type under the Apple prefix with "extension" anywhere in it counts, e.g.
    // "com.apple.product-type.app-extension".
    return typeName != null && typeName.startsWith("com.apple.product-type.") && typeName.contains("extension");
  }

  @Override
  public boolean isStaticLibrary() {
    final String typeName = getProductTypeName();
    // Exact equality, unlike the prefix checks above, so a type id with any suffix is not a static
    // library.
    return "com.apple.product-type.library.static".equals(typeName);
  }

  @Override
  public boolean isOCUnitTests() {
    if ("com.apple.product-type.bundle.ocunit-test".equals(getProductTypeName())) {
      return true;
    }
    // For the generic "com.apple.product-type.bundle" type, the product file name decides:
    // "Foo.octest" counts, while "Foo.xctest" or a missing product reference does not.
    if (!"com.apple.product-type.bundle".equals(getProductTypeName())) {
      return false;
    }
    final PBXFileReference productReference = getProductReference();
    return productReference != null && productReference.getDisplayName().endsWith(".octest");
  }

  @Override
  public boolean isXCTestTests() {
    if ("com.apple.product-type.bundle.unit-test".equals(getProductTypeName())) {
      return true;
    }
    // Same fallback as isOCUnitTests, keyed on the ".xctest" suffix instead.
    if (!"com.apple.product-type.bundle".equals(getProductTypeName())) {
      return false;
    }
    final PBXFileReference productReference = getProductReference();
    return productReference != null && productReference.getDisplayName().endsWith(".xctest");
  }

  @Nullable
  @Override
  public AppleBuildSystem.Type getBuildSystem() {
    return AppleBuildSystem.Type.NATIVE;
  }

  @Override
  public Icon getIcon() {
    // Computed once per instance; a null icon is kept in the Ref and not looked up again.
    if (iconRef == null) {
      iconRef = Ref.create(findTypeIcon());
    }
    return iconRef.get();
  }

  @Nullable
  private Icon findTypeIcon() {
    // macOS comes first, so its icon wins when both platforms know the product type.
    final ApplePlatform[] platforms = {
      AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.MACOS),
      AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.IOS)
    };
    for (final ApplePlatform platform : Arrays.asList(platforms)) {
      AppleProductType type = getProductType(platform);

      // walk up the product type hierarchy until a known icon prefix is found
      while (type != null) {
        final String prefix = type.getIconNamePrefix();
        if ("TargetApp".equals(prefix)) return AppcodeIcons.Application;
        if ("TargetExecutable".equals(prefix)) return AppcodeIcons.Executable;
        if ("TargetLibrary".equals(prefix)) return AppcodeIcons.Library;
        if ("TargetFramework".equals(prefix)) return CidrLangIcons.Framework;
        if ("TargetPlugin".equals(prefix)) return AppcodeIcons.Plugin;

        // A type whose prefix matches none of the five known ones hands over to its base type;
        // when the chain ends, the next platform is tried.
        type = type.getBaseType();
      }
    }
    // Reached only when neither platform yields a known prefix.
    return super.getIcon();
  }
}
