package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.psi.OCLocalBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Also an OCLocalBlock, so shared language code can treat it as a local block.
 */
public interface SwiftCodeBlock extends SwiftStatementOwner, OCLocalBlock {
  @NotNull List<SwiftIfDirective> getIfDirectiveList();
  @NotNull List<SwiftStatement> getStatementList();

  @Override
  List<SwiftStatement> getStatements();
}
