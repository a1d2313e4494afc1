package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One case of a switch; the label is always present and the statements may be empty.
 */
public interface SwiftSwitchCase extends SwiftStatementOwner {

  @NotNull
  List<SwiftIfDirective> getIfDirectiveList();

  @NotNull
  List<SwiftStatement> getStatementList();

  @NotNull
  SwiftSwitchLabel getSwitchLabel();

  @Override
  List<SwiftStatement> getStatements();

}
