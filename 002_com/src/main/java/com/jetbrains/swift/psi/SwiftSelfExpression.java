package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSelfExpression extends SwiftExpression {

  /**
   * Indicates {@code self}, while {@code false} indicates {@code Self} (case is important!)
   */
  boolean isInstanceSelf();

  /**
   * May be null, so callers must handle a self with no target type.
   */
  @Nullable
  SwiftTypeSymbol findTargetClassSymbol();

  /**
   * Never null, unlike most name elements here.
   */
  @NotNull
  PsiElement getNameElement();

}
