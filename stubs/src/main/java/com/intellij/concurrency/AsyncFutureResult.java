// Stand-in for the IDE platform: a future whose value or failure is set by whoever computes it.
package com.intellij.concurrency;

import java.util.concurrent.Future;

public interface AsyncFutureResult<V> extends Future<V> {
  void set(V value);

  void setException(Throwable t);
}
