// Stand-in for the IDE platform: a value computed once, on first use, whose computation may be cancelled and retried.
package com.intellij.openapi.progress.util;

import java.util.function.Supplier;

public abstract class AtomicCancelableLazyValue<T> {
  private volatile T myValue;

  protected abstract T compute();

  public T getValue() {
    T value = myValue;
    if (value != null) return value;
    synchronized (this) {
      value = myValue;
      if (value == null) {
        value = compute();
        myValue = value;
      }
    }
    return value;
  }

  public boolean isComputed() {
    return myValue != null;
  }

  public static <T> AtomicCancelableLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new AtomicCancelableLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
