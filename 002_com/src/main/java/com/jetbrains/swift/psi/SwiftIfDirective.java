/*
 * Conditional compilation #if directive: the opening and optional closing markers, the condition,
 * chained else-if and else directives, nested #if directives and code that is not compiled.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftIfDirective extends SwiftConditionalDirective {

  @Nullable
  SwiftCondEndIf getCondEndIf();

  /**
   * Unlike the closing marker, the opening marker is declared non-null.
   */
  @NotNull
  SwiftCondIf getCondIf();

  @Nullable
  SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();

  @Override
  @Nullable
  SwiftDirectiveCondition getDirectiveCondition();

  @Override
  @Nullable
  SwiftElseDirective getElseDirective();

  @Override
  @Nullable
  SwiftElseIfDirective getElseIfDirective();

  @NotNull
  List<SwiftIfDirective> getIfDirectiveList();

  @Override
  List<SwiftStatement> getStatements();
}
