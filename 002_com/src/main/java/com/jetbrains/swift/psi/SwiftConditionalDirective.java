package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * Both a statement and a statement owner; the condition and both branches are nullable.
 */
public interface SwiftConditionalDirective extends SwiftStatementOwner, SwiftStatement {
  @Nullable SwiftDirectiveCondition getDirectiveCondition();
  @Nullable SwiftElseDirective getElseDirective();
  @Nullable SwiftElseIfDirective getElseIfDirective();
}
