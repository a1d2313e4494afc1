package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppleBuildSystemProvider {
  @Nullable AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type);

  /** The build system with the id in this provider's domain (any where it has none). */
  @Nullable
  default AppleBuildSystem findBuildSystem(@Nullable String id) {
    return findBuildSystem(id, getDomain());
  }
  /**
   * The ref is the "BasedOn" value read from a build system plist.
   */
  @Nullable AppleBuildSystem findBuildSystemByRef(@Nullable String ref);

  @NotNull List<AppleBuildSystem> getBuildSystems();

  /** The spec domain this provider reads for; null for none. */
  @Nullable
  default String getDomain() {
    return null;
  }

  @Nullable
  default AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type, @Nullable String domain) {
    return findBuildSystem(type == null ? null : type.getId(), domain);
  }

  /** The build system with the id in the domain; else one of that id in any domain. */
  @Nullable
  default AppleBuildSystem findBuildSystem(@Nullable String id, @Nullable String domain) {
    if (id == null) return null;
    AppleBuildSystem anyDomain = null;
    for (AppleBuildSystem each : getBuildSystems()) {
      if (!each.getId().equals(id)) continue;
      if (domain == null || domain.equals(each.getDomain())) return each;
      if (anyDomain == null) anyDomain = each;
    }
    return anyDomain;
  }
}
