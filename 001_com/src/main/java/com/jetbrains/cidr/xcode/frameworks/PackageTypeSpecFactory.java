/*
 * Spec factory that turns each PackageType entry of an .xcspec plist into an ApplePackageType tied
 * to the platform that loadSpecs is building.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;

import org.jetbrains.annotations.NotNull;

class PackageTypeSpecFactory implements SpecListHelper.Factory<ApplePackageType> {
  final ApplePlatform platform;

  PackageTypeSpecFactory(ApplePlatform platform) {
    this.platform = platform;
  }

  @Override
  public ApplePackageType create(@NotNull final Plist plist) throws InvalidSpecException {
    return new ApplePackageType(plist, platform);
  }
}
