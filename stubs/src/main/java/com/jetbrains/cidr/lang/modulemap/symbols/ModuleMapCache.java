// Stand-in for the C-family engine: the cache of module-map symbols.
package com.jetbrains.cidr.lang.modulemap.symbols;

public final class ModuleMapCache {
  private static volatile boolean ourShouldBuildCache = true;

  private ModuleMapCache() {
  }

  /** Whether module caches are built (off in some tests). */
  public static boolean shouldBuildCache() {
    return ourShouldBuildCache;
  }

  public static void setShouldBuildCache(boolean value) {
    ourShouldBuildCache = value;
  }
}
