/*
 * Local variable symbol that exposes an effective offset and, by default, reports no simple scope
 * range.
 */
package com.jetbrains.swift.symbols;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.Nullable;

public interface SwiftLocalVariableSymbol extends SwiftSettableVariableSymbol {

  int getEffectiveOffset();

  @Nullable
  default TextRange getSimpleScope() {
    return null;
  }

}
