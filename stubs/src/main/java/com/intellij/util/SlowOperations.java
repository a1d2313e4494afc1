// Stand-in for the IDE platform: marks work allowed to be slow on the UI thread; runs it.
package com.intellij.util;

import com.intellij.openapi.util.ThrowableComputable;

public final class SlowOperations {
  private SlowOperations() {
  }

  public static <T, E extends Throwable> T allowSlowOperations(ThrowableComputable<T, E> computable) throws E {
    return computable.compute();
  }

  public static <E extends Throwable> void allowSlowOperations(ThrowableRunnable<E> runnable) throws E {
    runnable.run();
  }
}
