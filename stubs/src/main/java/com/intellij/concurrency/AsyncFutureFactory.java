// Stand-in for the IDE platform: makes futures set from elsewhere (a CompletableFuture underneath).
package com.intellij.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AsyncFutureFactory {
  private static final AsyncFutureFactory INSTANCE = new AsyncFutureFactory();

  /**
   * One static instance serves every caller in this stub, unlike the platform, where the factory
   * is an application service.
   */
  public static AsyncFutureFactory getInstance() {
    return INSTANCE;
  }

  public <V> AsyncFutureResult<V> createAsyncFutureResult() {
    CompletableFuture<V> future = new CompletableFuture<>();
    return new AsyncFutureResult<V>() {
      @Override public void set(V value) { future.complete(value); }
      @Override public void setException(Throwable t) { future.completeExceptionally(t); }
      @Override public boolean cancel(boolean mayInterruptIfRunning) { return future.cancel(mayInterruptIfRunning); }
      @Override public boolean isCancelled() { return future.isCancelled(); }
      @Override public boolean isDone() { return future.isDone(); }
      @Override public V get() throws InterruptedException, ExecutionException { return future.get(); }
      @Override public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
      }
    };
  }
}
