/*
 * Permissive type that resolves to itself and accepts assignment from almost anything. Visitors
 * receive it through visitSoftType.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftSoftTypeImpl implements SwiftSoftType {
  @Override
  public boolean isAssignableFrom(@NotNull final SwiftType type, @NotNull final SwiftContext context) {
    // Compared by identity, so only the UNKNOWN constant is rejected; VOID or any class type is
    // accepted.
    return type != UNKNOWN;
  }

  @Override
  @NotNull
  public SwiftType resolveType() {
    return this;
  }

  @Override
  public <T> T accept(@NotNull final SwiftTypeVisitor<T> visitor) {
    return visitor.visitSoftType(this);
  }
}
