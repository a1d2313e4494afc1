/*
 * Spec factory that loadSpecs hands to SpecListHelper, so each Architecture entry of an .xcspec
 * plist becomes an AppleArchitecture bound to the owning platform.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;

import org.jetbrains.annotations.NotNull;

class ArchitectureSpecFactory implements SpecListHelper.Factory<AppleArchitecture> {
  final ApplePlatform platform;

  ArchitectureSpecFactory(ApplePlatform platform) {
    this.platform = platform;
  }

  @Override
  public AppleArchitecture create(@NotNull final Plist plist) throws InvalidSpecException {
    return new AppleArchitecture(plist, platform);
  }
}
