package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftOptionalChainingExpression extends SwiftExpression {

  @Nullable
  SwiftExpression getExpression();
}
