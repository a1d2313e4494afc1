/*
 * Describes how a Swift variable symbol's type, declared type and initializer expression are
 * obtained, with EMPTY as the no-information instance.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftVariableTypeInfo {
  /**
   * EMPTY answers SwiftType.UNKNOWN for the type and null or false for everything else, so it can
   * stand where no type information exists instead of null.
   */
  @NotNull SwiftVariableTypeInfo EMPTY = new SwiftVariableTypeInfo() {
    @Override
    public @NotNull SwiftType getType(@NotNull SwiftSymbol symbol) {
      return SwiftType.UNKNOWN;
    }

    @Override
    public @Nullable SwiftType getDeclaredType(@NotNull SwiftSymbol symbol) {
      return null;
    }

    @Override
    public @Nullable SwiftExpression getExpression(@NotNull SwiftSymbol symbol) {
      return null;
    }

    @Override
    public boolean hasInitializer() {
      return false;
    }

    @Override
    public boolean hasDeclaredType() {
      return false;
    }

    @Override
    public String toString() {
      return "EMPTY";
    }
  };

  /**
   * The default ignores the shift; only implementations that keep text offsets need to override
   * it.
   */
  default void updateOffset(int start, int lengthShift) {}

  /**
   * Never null, unlike getDeclaredType; EMPTY shows UNKNOWN as the answer when nothing is known.
   */
  @NotNull
  SwiftType getType(@NotNull SwiftSymbol symbol);

  @Nullable
  SwiftType getDeclaredType(@NotNull SwiftSymbol symbol);

  @Nullable
  SwiftExpression getExpression(@NotNull SwiftSymbol symbol);

  boolean hasInitializer();

  boolean hasDeclaredType();

  /**
   * The declared type is {@code inout T}.
   */
  default boolean isInout() {
    return false;
  }

  default boolean isVariadic() {
    return false;
  }

  @SuppressWarnings("NullableProblems")
  static SwiftType convertPossibleIUOToOptional(@NotNull SwiftType type) {
    // An implicitly unwrapped type T! is rebuilt as the optional T? with the same component and
    // context; any other type, including an existing optional, is returned unchanged.
    if (type instanceof SwiftImplicitlyUnwrappedType iuo) {
      return SwiftTypeFactory.getInstance().createOptionalType(iuo.getComponent(), SwiftContext.of(iuo));
    }
    return type;
  }
}
