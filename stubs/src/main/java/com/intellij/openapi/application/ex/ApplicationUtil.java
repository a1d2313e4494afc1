// Stand-in for the IDE platform: runs read actions (the host has no write lock to wait for).
package com.intellij.openapi.application.ex;

import com.intellij.openapi.util.Computable;

public final class ApplicationUtil {
  private ApplicationUtil() {
  }

  /** Runs the computation; true when it ran (always, here). */
  public static boolean tryRunReadAction(Runnable computation) {
    computation.run();
    return true;
  }

  public static <T> T tryRunReadAction(Computable<T> computation) {
    return computation.compute();
  }
}
