/*
 * Looks up build systems by id in this provider's own list, taking the first match, and otherwise
 * asks the fallback provider; this id lookup takes no domain into account.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.Nullable;

public abstract class AppleBuildSystemProviderImpl implements AppleBuildSystemProvider {
  @Nullable private final AppleBuildSystemProvider fallbackProvider;

  public AppleBuildSystemProviderImpl(@Nullable AppleBuildSystemProvider fallbackProvider) {
    this.fallbackProvider = fallbackProvider;
  }

  @Override @Nullable
  public AppleBuildSystem findBuildSystem(@Nullable String id) {
    if (id == null) return null;
    for (AppleBuildSystem buildSystem : getBuildSystems()) {
      if (buildSystem.getId().equals(id)) {
        return buildSystem;
      }
    }

    return fallbackProvider == null ? null : fallbackProvider.findBuildSystem(id);
  }

  @Override
  @Nullable
  public AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type) {
    return findBuildSystem(type == null ? null : type.getId());
  }

  @Override
  @Nullable
  public AppleBuildSystem findBuildSystemByRef(@Nullable String predefinedId) {
    if (predefinedId == null) return null;

    // A "default:" reference goes straight to the fallback with the prefix removed, so
    // "default:com.apple.build-system.core" asks it for "com.apple.build-system.core". Without a
    // fallback, the prefixed id is searched as it is.
    if (predefinedId.startsWith("default:") && fallbackProvider != null) {
      return fallbackProvider.findBuildSystem(predefinedId.substring("default:".length()));
    }

    return findBuildSystem(predefinedId);
  }
}
