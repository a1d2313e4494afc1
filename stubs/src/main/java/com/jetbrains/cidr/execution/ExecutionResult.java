// Stand-in for the C-family engine: a value (or failure) set once by one thread and awaited by others.
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExecutionResult<T> {
  private final CompletableFuture<T> myFuture = new CompletableFuture<>();

  public void set(T value) {
    myFuture.complete(value);
  }

  public void setException(Throwable e) {
    myFuture.completeExceptionally(e);
  }

  /** The failure the result was completed with, or null. */
  public Throwable getException() {
    if (!myFuture.isCompletedExceptionally()) return null;
    try {
      myFuture.join();
      return null;
    }
    catch (java.util.concurrent.CompletionException | java.util.concurrent.CancellationException e) {
      return e.getCause() != null ? e.getCause() : e;
    }
  }

  /** The result as a future (completed when it is set). */
  public CompletableFuture<T> asCompletableFuture() {
    return myFuture.copy();
  }

  public boolean isDone() {
    return myFuture.isDone();
  }

  public T get() throws ExecutionException {
    try {
      return myFuture.get();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
    catch (java.util.concurrent.ExecutionException e) {
      throw unwrap(e);
    }
  }

  public T get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
    try {
      return myFuture.get(timeout, unit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
    catch (java.util.concurrent.ExecutionException e) {
      throw unwrap(e);
    }
  }

  private static ExecutionException unwrap(java.util.concurrent.ExecutionException e) {
    return e.getCause() instanceof ExecutionException ee ? ee : new ExecutionException(e.getCause());
  }
}
