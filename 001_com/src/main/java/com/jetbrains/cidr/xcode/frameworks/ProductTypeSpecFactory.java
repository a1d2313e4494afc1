/*
 * Spec factory that turns each ProductType entry of an .xcspec plist into an AppleProductType tied
 * to the platform that loadSpecs is building.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;

import org.jetbrains.annotations.NotNull;

class ProductTypeSpecFactory implements SpecListHelper.Factory<AppleProductType> {
  final ApplePlatform platform;

  ProductTypeSpecFactory(ApplePlatform platform) {
    this.platform = platform;
  }

  @Override
  public AppleProductType create(@NotNull final Plist plist) throws InvalidSpecException {
    return new AppleProductType(plist, platform);
  }
}
