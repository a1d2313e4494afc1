package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An `#if` or `#elseif` branch: its condition and the branch that follows it.
 */
public interface SwiftConditionalDirective extends SwiftStatementOwner {
  @Nullable
  SwiftDirectiveCondition getDirectiveCondition();

  @Nullable
  SwiftElseDirective getElseDirective();

  @Nullable
  SwiftElseIfDirective getElseIfDirective();
}
