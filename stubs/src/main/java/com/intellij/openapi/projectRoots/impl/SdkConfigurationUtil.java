// Stand-in for the IDE platform: adds an SDK to the host's SDK table or removes it (for this run).
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;

public final class SdkConfigurationUtil {
  private SdkConfigurationUtil() {
  }

  public static void addSdk(Sdk sdk) {
    ProjectJdkTable.getInstance().addJdk(sdk);
  }

  public static void removeSdk(Sdk sdk) {
    ProjectJdkTable.getInstance().removeJdk(sdk);
  }
}
