/*
 * Spec factory used by loadSpecs for BuildSystem entries. Unlike the other factories, it also
 * keeps the .xcspec file being read and passes it, together with the platform, to each
 * AppleBuildSystem it creates.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class BuildSystemSpecFactory implements SpecListHelper.Factory<AppleBuildSystem> {

  final File specFile;
  final ApplePlatform platform;

  BuildSystemSpecFactory(ApplePlatform platform, File specFile) {
    this.platform = platform;
    this.specFile = specFile;
  }

  @Override
  public AppleBuildSystem create(@NotNull final Plist plist) throws InvalidSpecException {
    return new AppleBuildSystem(specFile, plist, platform, null);
  }
}
