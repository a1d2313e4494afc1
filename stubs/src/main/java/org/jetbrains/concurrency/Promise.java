// Stand-in for the IDE platform: a result that comes later (over a CompletableFuture).
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /** Waits for the result (at most the timeout); null when it did not come. */
  T blockingGet(int timeout, TimeUnit unit) throws java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException;
}
