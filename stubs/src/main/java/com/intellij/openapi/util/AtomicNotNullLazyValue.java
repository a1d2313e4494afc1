// Stand-in for the IDE platform: a value computed once, on first use, safely across threads.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class AtomicNotNullLazyValue<T> extends NotNullLazyValue<T> {
  private volatile T myValue;

  @Override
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

  @Override
  public boolean isComputed() {
    return myValue != null;
  }

  public static <T> AtomicNotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new AtomicNotNullLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
