// Stand-in for the IDE platform: runs code under the write lock (the host has no lock: it runs the code at once).
// Both the static helpers and the older form (a subclass whose run sets a result, then execute()).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public abstract class WriteAction<T> extends BaseActionRunnable<T> {
  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    Application.enter(true);
    try {
      action.run();
    }
    finally {
      Application.exit(true);
    }
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Application.enter(true);
    try {
      return action.compute();
    }
    finally {
      Application.exit(true);
    }
  }

  public static <E extends Throwable> void runAndWait(ThrowableRunnable<E> action) throws E {
    Application.enter(true);
    try {
      action.run();
    }
    finally {
      Application.exit(true);
    }
  }

  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    Application.enter(true);
    try {
      return action.compute();
    }
    finally {
      Application.exit(true);
    }
  }
}
