// Stand-in for the C-family engine: a target platform that module maps are resolved for.
package com.jetbrains.cidr.lang.modulemap.resolve;

public interface ModuleMapPlatformType {
  String getName();
}
