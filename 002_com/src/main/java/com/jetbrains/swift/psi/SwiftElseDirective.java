/*
 * Statement owner for an else directive, with non-null directive and if-directive lists, a
 * nullable not-compiled section, and getStatements re-declared.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftElseDirective extends SwiftStatementOwner {
  @Nullable SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();
  @NotNull List<SwiftDirective> getDirectiveList();
  @NotNull List<SwiftIfDirective> getIfDirectiveList();

  @Override
  List<SwiftStatement> getStatements();
}
