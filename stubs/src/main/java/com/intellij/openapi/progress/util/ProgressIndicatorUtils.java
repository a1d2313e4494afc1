// Stand-in for the IDE platform: waits that keep checking for cancellation.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

public final class ProgressIndicatorUtils {
  /** Waits for the semaphore, checking the indicator for cancellation meanwhile. */
  public static void awaitWithCheckCanceled(com.intellij.util.concurrency.Semaphore semaphore, com.intellij.openapi.progress.ProgressIndicator indicator) {
    while (!semaphore.waitFor(10)) {
      if (indicator != null) indicator.checkCanceled();
    }
  }

  private ProgressIndicatorUtils() {
  }

  /** Waits for the future's result, checking for cancellation every few milliseconds. */
  public static <T> T awaitWithCheckCanceled(Future<T> future) {
    while (true) {
      ProgressManager.checkCanceled();
      try {
        return future.get(10, TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException ignored) {
      }
      catch (InterruptedException e) {
        throw new ProcessCanceledException(e);
      }
      catch (ExecutionException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) throw (RuntimeException)cause;
        if (cause instanceof Error) throw (Error)cause;
        throw new RuntimeException(cause);
      }
    }
  }

  /** Calls the waiter until it returns true (it should wait a little itself), checking for cancellation in between. */
  public static void awaitWithCheckCanceled(BooleanSupplier waiter) {
    while (!waiter.getAsBoolean()) {
      ProgressManager.checkCanceled();
    }
  }
}
