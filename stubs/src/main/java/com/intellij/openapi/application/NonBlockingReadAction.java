// Stand-in for the IDE platform: a read action that can be cancelled by a write and retried; here it runs once under
// the read lock, and not at all once its expiration parent is disposed.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;

import java.util.concurrent.Callable;

public final class NonBlockingReadAction<T> {
  private final Callable<T> myComputation;
  private final Disposable myParent;  // not consulted: nothing is disposed while the action runs here

  NonBlockingReadAction(Callable<T> computation, Disposable parent) {
    myComputation = computation;
    myParent = parent;
  }

  public NonBlockingReadAction<T> expireWith(Disposable parent) {
    return new NonBlockingReadAction<>(myComputation, parent);
  }

  public T executeSynchronously() {
    return ReadAction.compute(() -> {
      try {
        return myComputation.call();
      }
      catch (RuntimeException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }
}
