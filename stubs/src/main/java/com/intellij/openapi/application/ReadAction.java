// Stand-in for the IDE platform: runs code under the read lock (the host has no lock: it runs the code). Both the
// static helpers and the older form (a subclass whose run sets a result, then execute()).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import java.util.function.Supplier;

public abstract class ReadAction<T> extends BaseActionRunnable<T> {
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Application.enter(false);
    try {
      return action.compute();
    }
    finally {
      Application.exit(false);
    }
  }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    Application.enter(false);
    try {
      action.run();
    }
    finally {
      Application.exit(false);
    }
  }

  /** A read action run through NonBlockingReadAction (here: once, under the read lock). */
  public static <T> NonBlockingReadAction<T> nonBlocking(java.util.concurrent.Callable<T> computation) {
    return new NonBlockingReadAction<>(computation, null);
  }
}
