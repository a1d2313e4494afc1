package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A pack expansion: {@code repeat each v}, the 'repeat' keyword, then the pattern expression (whose pack references
 * are marked with 'each').
 */
public interface SwiftPackExpansionExpression extends SwiftExpression {
  /**
   * repeat each v
   *             ^
   */
  @Nullable
  SwiftExpression getExpression();
}
