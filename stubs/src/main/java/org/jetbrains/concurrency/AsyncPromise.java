// Stand-in for the IDE platform: a promise its maker completes with a result or an error.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> myFuture = new CompletableFuture<>();

  public void setResult(T result) {
    myFuture.complete(result);
  }

  /** Waits for the result. */
  public T get() throws java.util.concurrent.ExecutionException, InterruptedException {
    return myFuture.get();
  }

  public boolean setError(Throwable error) {
    return myFuture.completeExceptionally(error);
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    myFuture.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    myFuture.exceptionally(e -> {
      handler.accept(e);
      return null;
    });
    return this;
  }

  @Override
  public Promise<T> onProcessed(Consumer<? super T> handler) {
    myFuture.whenComplete((result, error) -> handler.accept(error == null ? result : null));
    return this;
  }
}
