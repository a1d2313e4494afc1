package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppleBuildSystemProvider {
  @Nullable AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type);

  @Nullable AppleBuildSystem findBuildSystem(@Nullable String id);
  /**
   * The ref is the "BasedOn" value read from a build system plist.
   */
  @Nullable AppleBuildSystem findBuildSystemByRef(@Nullable String ref);

  @NotNull List<AppleBuildSystem> getBuildSystems();
}
