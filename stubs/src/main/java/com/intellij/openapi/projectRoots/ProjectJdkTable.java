// Stand-in for the IDE platform: the table of the SDKs the host knows (none are configured here).
package com.intellij.openapi.projectRoots;

import java.util.ArrayList;
import java.util.List;

public class ProjectJdkTable {
  private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();
  private final List<Sdk> mySdks = new ArrayList<>();

  public static ProjectJdkTable getInstance() {
    return INSTANCE;
  }

  /** The SDK of that name and kind; null where the table has none. */
  public Sdk findJdk(String name, String type) {
    for (Sdk each : mySdks) {
      if (each.getName().equals(name) && each.getSdkType() != null && each.getSdkType().getName().equals(type)) return each;
    }
    return null;
  }
}
