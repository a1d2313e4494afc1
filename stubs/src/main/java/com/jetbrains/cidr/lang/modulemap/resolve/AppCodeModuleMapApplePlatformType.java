// Stand-in for the C-family engine: an Apple platform (macOS, iOS, a simulator, ...) module maps are resolved for.
package com.jetbrains.cidr.lang.modulemap.resolve;

import java.util.Objects;

public class AppCodeModuleMapApplePlatformType implements ModuleMapPlatformType {
  private final String myName;

  public AppCodeModuleMapApplePlatformType(String name) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AppCodeModuleMapApplePlatformType && Objects.equals(((AppCodeModuleMapApplePlatformType)o).myName, myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
