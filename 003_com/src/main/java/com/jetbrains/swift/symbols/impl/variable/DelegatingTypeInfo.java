/*
 * Forwards every SwiftVariableTypeInfo query to an optional wrapped info, so subclasses can
 * override only the queries they need to change. With no wrapped info, getType yields
 * SwiftType.UNKNOWN, the nullable getters yield null, the flags yield false and updateOffset does
 * nothing.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class DelegatingTypeInfo implements SwiftVariableTypeInfo {
  /**
   * Null when built with the no-argument constructor or given null, so each method checks it
   * before forwarding.
   */
  @Nullable
  private SwiftVariableTypeInfo myInfo;

  public DelegatingTypeInfo() {
  }

  public DelegatingTypeInfo(@Nullable SwiftVariableTypeInfo info) {
    myInfo = info;
  }

  @NotNull
  @Override
  public SwiftType getType(@NotNull SwiftSymbol symbol) {
    // UNKNOWN rather than null keeps the @NotNull contract when nothing is wrapped.
    return myInfo != null ? myInfo.getType(symbol) : SwiftType.UNKNOWN;
  }

  @Nullable
  @Override
  public SwiftType getDeclaredType(@NotNull SwiftSymbol symbol) {
    return myInfo != null ? myInfo.getDeclaredType(symbol) : null;
  }

  @Nullable
  @Override
  public SwiftExpression getExpression(@NotNull SwiftSymbol symbol) {
    return myInfo != null ? myInfo.getExpression(symbol) : null;
  }

  @Override
  public boolean hasInitializer() {
    return myInfo != null && myInfo.hasInitializer();
  }

  @Override
  public boolean hasDeclaredType() {
    return myInfo != null && myInfo.hasDeclaredType();
  }

  @Override
  public boolean isInout() {
    return myInfo != null && myInfo.isInout();
  }

  @Override
  public boolean isVariadic() {
    return myInfo != null && myInfo.isVariadic();
  }

  @Override
  public void updateOffset(int start, int lengthShift) {
    if (myInfo != null) {
      myInfo.updateOffset(start, lengthShift);
    }
  }
}
