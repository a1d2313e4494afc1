// Stand-in for the C-family engine: how a resolve configuration is named.
package com.jetbrains.cidr.lang.workspace;

public final class OCResolveConfigurationImpl {
  private OCResolveConfigurationImpl() {
  }

  /** "Target | Variant", or the target name alone without a variant. */
  public static String getConfigurationDisplayName(String targetName, OCVariant variant) {
    return variant == null ? targetName : targetName + " | " + variant;
  }
}
