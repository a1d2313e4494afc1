/*
 * An opening conditional compilation directive that can also stand as a statement. Its condition,
 * not-compiled code and next else or else-if branch may each be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftIfDirective extends SwiftStatement, SwiftConditionalDirective {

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
