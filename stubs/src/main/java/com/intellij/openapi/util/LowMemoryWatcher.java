// Stand-in for the IDE platform: callbacks run when memory runs low (the host never signals it).
package com.intellij.openapi.util;

public final class LowMemoryWatcher {
  private final Runnable myRunnable;

  private LowMemoryWatcher(Runnable runnable) {
    myRunnable = runnable;
  }

  public static LowMemoryWatcher register(Runnable runnable) {
    return new LowMemoryWatcher(runnable);
  }

  public void stop() {
  }
}
