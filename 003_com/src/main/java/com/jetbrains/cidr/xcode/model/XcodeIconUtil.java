/*
 * Picks Swing icons for Xcode project model objects: groups, project files and targets. Group and
 * project-file icons are chosen directly. A native target's icon is derived from its product type
 * and cached per target through a lazy key, with the generic target icon as fallback.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.util.IconUtil;
import com.jetbrains.cidr.AppCodeGroupIcons;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleProductType;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;

import icons.AppcodeIcons;
import icons.CidrProjectModelIcons;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class XcodeIconUtil {
  /**
   * Virtual groups and ordinary groups get different closed-group icons.
   */
  @NotNull
  static Icon getGroupIcon(boolean isVirtual) {
    return isVirtual ? AppCodeGroupIcons.VIRTUAL_GROUP_CLOSED_ICON : AppCodeGroupIcons.GROUP_CLOSED_ICON;
  }

  /**
   * The main group shows the project icon; every other group gets a group icon chosen by its
   * virtual flag.
   */
  public static Icon getIcon(@NotNull PBXGroup group, @Iconable.IconFlags int flags) {
    return group.isMainGroup() ? AppcodeIcons.AppCodeProject : getGroupIcon(group.isVirtual());
  }

  /**
   * Delegates to the platform icon lookup for the project file's Xcode project file, passing the
   * given flags and project.
   */
  public static Icon getIcon(@NotNull PBXProjectFile projectFile, @Iconable.IconFlags int flags) {
    return IconUtil.getIcon(projectFile.getXcodeProjFile(), flags, projectFile.getProject());
  }

  /**
   * Only native targets have a product type to inspect; any other target gets the generic target
   * icon.
   */
  public static Icon getIcon(@NotNull PBXTarget target) {
    if (!(target instanceof PBXNativeTarget)) {
      return AppcodeIcons.Target;
    }

    return NATIVE_TARGET_ICON.getValue((PBXNativeTarget)target);
  }

  @NotNull
  private static Icon calculateNativeTargetIcon(@NotNull PBXNativeTarget nativeTarget) {
    // macOS is tried before iOS, and the first platform whose product type chain yields a listed
    // prefix decides the icon.
    List<ApplePlatform.Type> typesToCheck = Arrays.asList(ApplePlatform.Type.MACOS, ApplePlatform.Type.IOS);
    for (ApplePlatform.Type type : typesToCheck) {
      ApplePlatform platform = AppleSdkManager.getInstance().findPlatformByType(type);
      // Walks from the target's product type up through its base types. A type with an unlisted
      // prefix therefore takes the icon of its nearest ancestor with a listed one; for example, a
      // base type with TargetApp yields the application icon.
      for (AppleProductType productType = nativeTarget.getProductType(platform); productType != null; productType = productType.getBaseType()) {
        String icon = productType.getIconNamePrefix();
        if ("TargetApp".equals(icon)) {
          return AppcodeIcons.Application;
        }
        else if ("TargetExecutable".equals(icon)) {
          return AllIcons.FileTypes.Any_type;
        }
        else if ("TargetLibrary".equals(icon)) {
          return AppcodeIcons.Library;
        }
        else if ("TargetFramework".equals(icon)) {
          return CidrProjectModelIcons.Framework;
        }
        else if ("TargetPlugin".equals(icon)) {
          return AppcodeIcons.Plugin;
        }
        else if ("AppExtension".equals(icon)) {
          return AppcodeIcons.ExtensionRunConfiguration;
        }
      }
    }

    // Reached when neither platform's chain contains a listed prefix.
    return AppcodeIcons.Target;
  }

  /**
   * Computes a native target's icon on first request and keeps it with that target, so the
   * platform and product-type walk runs once per target.
   */
  @NotNull
  private static final NotNullLazyKey<Icon, PBXNativeTarget> NATIVE_TARGET_ICON =
    NotNullLazyKey.createLazyKey("NATIVE_TARGET_ICON", XcodeIconUtil::calculateNativeTargetIcon);
}
