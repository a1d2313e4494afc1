package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.psi.OCClassDeclarationBase;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Also extends OCClassDeclarationBase, and its body comes as statements and #if blocks.
 */
public interface SwiftProtocolDeclaration extends SwiftTypeDeclaration, OCClassDeclarationBase {

  @NotNull
  List<SwiftIfDirective> getIfDirectiveList();

  @NotNull
  List<SwiftStatement> getStatementList();
}
