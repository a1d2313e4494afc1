// Stand-in for the IDE platform: a result that comes later (over a CompletableFuture).
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /** Called when the promise is settled: with its result, or with null after an error. */
  Promise<T> onProcessed(Consumer<? super T> handler);
}
