/*
 * Element that contains statements, returned as a list annotated NotNull.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftStatementOwner extends SwiftPsiElement {

  @NotNull
  List<SwiftStatement> getStatements();

}
