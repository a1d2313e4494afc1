// Stand-in for the Ruby plug-in: sets up the gem roots of a Ruby SDK (nothing to set up here: the callback runs at once).
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.projectRoots.Sdk;

public final class RubySdkPatcher {
  private RubySdkPatcher() {
  }

  public static void prepareGemRootsAndRefresh(Sdk sdk, Runnable afterRefresh) {
    if (afterRefresh != null) afterRefresh.run();
  }

  public static void prepareGemRootsAndRefreshOnPooledThread(Sdk sdk, Runnable afterRefresh) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> prepareGemRootsAndRefresh(sdk, afterRefresh));
  }
}
