// Stand-in for the C-family engine: whether the running thread builds the bundled module cache.
package com.jetbrains.cidr.lang.modulemap.serialization;

public final class AppCodeModuleCacheBuildingSession {
  private static volatile boolean ourBuilding;

  private AppCodeModuleCacheBuildingSession() {
  }

  public static boolean isModuleMapBuildingSession() {
    return ourBuilding;
  }

  public static void setModuleMapBuildingSession(boolean building) {
    ourBuilding = building;
  }
}
