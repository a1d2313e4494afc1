package com.jetbrains.swift.symbols;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.Nullable;

/**
 * A variable declared in a code block; visible from its effective offset on, inside its simple scope.
 */
public interface SwiftLocalVariableSymbol extends SwiftSettableVariableSymbol {
  int getEffectiveOffset();

  @Nullable
  default TextRange getSimpleScope() {
    return null;
  }
}
