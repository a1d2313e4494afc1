package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A statement owner; the condition and both branches are nullable.
 */
public interface SwiftConditionalDirective extends SwiftStatementOwner {
  @Nullable SwiftDirectiveCondition getDirectiveCondition();
  @Nullable SwiftElseDirective getElseDirective();
  @Nullable SwiftElseIfDirective getElseIfDirective();
}
