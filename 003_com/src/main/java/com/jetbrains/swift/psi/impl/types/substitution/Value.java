/*
 * A value carrying a type that can be updated with a SimpleValue under a context; both update and
 * getType may return null.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Value {
  @Nullable
  Value update(@NotNull SimpleValue value, @NotNull SwiftContext context);

  @Nullable
  SwiftType getType();
}
