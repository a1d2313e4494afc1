/*
 * Represents one product type read from a property list and tied to the platform that owns it. The
 * constructor copies the identifier, name, description, optional base type id, default target
 * name, icon prefix, package type ids and default build properties out of the plist. Anything that
 * refers to another type goes back through the platform by id on every call rather than being
 * stored: the base type, the package types and the default package type. Build settings are
 * answered by an inner provider that combines this type's own default properties with its base
 * type.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProviderWithBase;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleProductType implements BuildSettingValuesProvider {
  public static final String TOOL_TYPE_ID = "com.apple.product-type.tool";
  public static final String APPLICATION_TYPE_ID = "com.apple.product-type.application";
  public static final String FRAMEWORK_TYPE_ID = "com.apple.product-type.framework";
  public static final String STATIC_LIBRARY_TYPE_ID = "com.apple.product-type.library.static";
  public static final String BUNDLE_TYPE_ID = "com.apple.product-type.bundle";

  public static final String OCUNIT_TEST_TYPE_ID = "com.apple.product-type.bundle.ocunit-test";
  public static final String UNIT_TEST_TYPE_ID = "com.apple.product-type.bundle.unit-test";

  @NotNull private final ApplePlatform platform;
  @NotNull private final String identifier;
  /**
   * Optional id of the type this one is based on; it is resolved through the platform each time
   * getBaseType is called and never cached.
   */
  @Nullable private final String baseTypeId;
  @NotNull private final String productName;
  @NotNull private final String description;
  @Nullable private final String iconNamePrefix;
  @Nullable private final String defaultTargetName;
  @NotNull private final List<String> packageTypeIds;
  /**
   * Falls back to an empty dictionary when the plist has no DefaultBuildProperties entry.
   */
  @NotNull private final Dictionary defaultBuildProperties;

  @NotNull private final BuildSettingValuesProvider buildSettingValuesProvider;

  AppleProductType(@NotNull Plist plist, @NotNull ApplePlatform platform) {
    this.platform = platform;

    identifier = plist.getNotNullString("Identifier");
    baseTypeId = plist.getString("BasedOn");
    productName = plist.getNotNullString("Name");
    description = plist.getNotNullString("Description");

    defaultTargetName = plist.getString("DefaultTargetName");
    iconNamePrefix = plist.getString("IconNamePrefix");

    // Defaults to an empty list when PackageTypes is absent; the order is kept because the first
    // entry is treated as the default package type.
    packageTypeIds = plist.getAttributeList("PackageTypes", String.class, Collections.<String>emptyList());

    defaultBuildProperties = plist.getDictionary("DefaultBuildProperties", new Dictionary());

    // getBase is evaluated only when settings are requested, so the base type does not have to be
    // found by the platform while this constructor runs.
    buildSettingValuesProvider = new BuildSettingValuesProviderWithBase() {
      @Override
      protected BuildSettingValuesProvider getBase() {
        return getBaseType();
      }

      @Override
      @NotNull
      protected Dictionary getSettings() {
        return defaultBuildProperties;
      }
    };
  }

  @NotNull
  public String getId() {
    return identifier;
  }

  @Nullable
  public AppleProductType getBaseType() {
    return platform.findProductType(baseTypeId);
  }

  @NotNull
  public String getName() {
    return productName;
  }

  @NotNull
  public String getDescription() {
    return description;
  }

  @Nullable
  public String getDefaultTargetName() {
    // Walks up the base chain until a type declares a name. For example, a type without one whose
    // base declares 'App' returns 'App'; null comes back only when no type in the chain has one.
    if (defaultTargetName != null) {
      return defaultTargetName;
    }

    final AppleProductType base = getBaseType();
    return base == null ? null : base.getDefaultTargetName();
  }

  @Nullable
  public String getIconNamePrefix() {
    return iconNamePrefix;
  }

  @NotNull
  public List<ApplePackageType> getPackageTypes() {
    // Each id is resolved through the platform in plist order, and callers get a read-only view of
    // the result.
    final List<ApplePackageType> result = new ArrayList<ApplePackageType>(packageTypeIds.size());
    for (String packageTypeId : packageTypeIds) {
      result.add(platform.findPackageType(packageTypeId));
    }

    return Collections.unmodifiableList(result);
  }

  @Nullable
  public ApplePackageType getDefaultPackageType() {
    // The first listed id is the default; with an empty id list, null is what gets passed to the
    // platform lookup.
    return platform.findPackageType(ContainerUtil.getFirstItem(packageTypeIds, null));
  }

  @Override
  @NotNull
  public Dictionary getDeclaredBuildSettingValues() {
    // Delegates to the inner provider built in the constructor, which knows both this type's
    // defaults and its base type.
    return buildSettingValuesProvider.getDeclaredBuildSettingValues();
  }
}
