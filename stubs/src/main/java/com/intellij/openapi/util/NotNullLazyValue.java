// Stand-in for the IDE platform: a value computed once, on first use.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  private T myValue;

  protected abstract T compute();

  public T getValue() {
    T value = myValue;
    if (value == null) {
      value = compute();
      myValue = value;
    }
    return value;
  }

  public boolean isComputed() {
    return myValue != null;
  }

  public static <T> NotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new NotNullLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }

  public static <T> NotNullLazyValue<T> lazy(Supplier<? extends T> supplier) {
    return AtomicNotNullLazyValue.createValue(supplier);
  }

  public static <T> NotNullLazyValue<T> atomicLazy(Supplier<? extends T> supplier) {
    return AtomicNotNullLazyValue.createValue(supplier);
  }

}
