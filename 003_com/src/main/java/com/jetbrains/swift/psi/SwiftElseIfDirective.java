/*
 * Else-if branch of a conditional compilation directive. Its overrides make the condition and the
 * following else or else-if branch nullable, so callers must handle each one being missing.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftElseIfDirective extends SwiftConditionalDirective {

  @Nullable
  SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();

  @Nullable
  @Override
  SwiftDirectiveCondition getDirectiveCondition();

  @Nullable
  @Override
  SwiftElseDirective getElseDirective();

  @Nullable
  @Override
  SwiftElseIfDirective getElseIfDirective();
}
