/*
 * A parenthesized expression whose argument list is always present, while getSingleExpression may
 * return null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftParenthesizedExpression extends SwiftExpression {
  @NotNull SwiftParenthesizedArgumentList getArgumentList();

  @Nullable SwiftExpression getSingleExpression();
}
