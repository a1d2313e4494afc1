package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftInterpolationExpression extends SwiftExpression {
  @NotNull
  SwiftParenthesizedArgumentList getArgumentList();
}
