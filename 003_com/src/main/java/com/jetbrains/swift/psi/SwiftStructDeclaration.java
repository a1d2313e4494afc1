package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Struct declaration; generic parameters and requirement clause are optional, while the statement
 * and directive lists are never null.
 */
public interface SwiftStructDeclaration extends SwiftTypeDeclaration {

  @Nullable
  SwiftGenericParameterClause getGenericParameterClause();

  @NotNull
  List<SwiftIfDirective> getIfDirectiveList();

  @Nullable
  SwiftRequirementClause getRequirementClause();

  @NotNull
  List<SwiftStatement> getStatementList();

}
