// Stand-in for the IDE platform: callbacks run when memory runs low (the host never signals it).
package com.intellij.openapi.util;

public final class LowMemoryWatcher {
  private LowMemoryWatcher() {
  }

  public static LowMemoryWatcher register(Runnable runnable) {
    return new LowMemoryWatcher();
  }

  public void stop() {
  }
}
