/*
 * Conditional directive that re-declares the condition, else and else-if getters with unchanged
 * nullability; getElseIfDirective returns this same type, so chained directives can be followed
 * until it returns null.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftElseIfDirective extends SwiftConditionalDirective {
  /**
   * The else-if token is non-null; the end-if token may be null.
   */
  @NotNull SwiftCondElseIf getCondElseIf();
  @Nullable SwiftCondEndIf getCondEndIf();
  @Nullable SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();
  @Nullable @Override SwiftDirectiveCondition getDirectiveCondition();
  @Nullable @Override SwiftElseDirective getElseDirective();
  @Nullable @Override SwiftElseIfDirective getElseIfDirective();
  @NotNull List<SwiftIfDirective> getIfDirectiveList();
  @Override List<SwiftStatement> getStatements();
}
