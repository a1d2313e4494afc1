// Stand-in for the IDE platform: promises that already have their result.
package org.jetbrains.concurrency;

public final class Promises {
  private Promises() {
  }

  public static <T> Promise<T> resolvedPromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }
}
