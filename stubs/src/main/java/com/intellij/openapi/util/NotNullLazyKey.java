// Stand-in for the IDE platform: a user-data key whose value is computed from its holder on first read and kept there.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

public class NotNullLazyKey<T, H extends UserDataHolder> extends Key<T> {
  private final Function<? super H, ? extends T> myFunction;

  private NotNullLazyKey(@NotNull String name, @NotNull Function<? super H, ? extends T> function) {
    super(name);
    myFunction = function;
  }

  public static <T, H extends UserDataHolder> NotNullLazyKey<T, H> createLazyKey(@NotNull String name,
                                                                                  @NotNull Function<? super H, ? extends T> function) {
    return new NotNullLazyKey<>(name, function);
  }

  public @NotNull T getValue(@NotNull H holder) {
    synchronized (holder) {
      T value = holder.getUserData(this);
      if (value == null) {
        value = myFunction.apply(holder);
        holder.putUserData(this, value);
      }
      return value;
    }
  }
}
