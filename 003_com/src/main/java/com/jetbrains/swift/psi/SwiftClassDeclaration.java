package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.psi.OCClassDeclarationBase;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Also an OCClassDeclarationBase, so it can be passed wherever that type is accepted.
 */
public interface SwiftClassDeclaration extends SwiftTypeDeclaration, OCClassDeclarationBase {
  @Nullable SwiftGenericParameterClause getGenericParameterClause();
  @NotNull List<SwiftIfDirective> getIfDirectiveList();
  @Nullable SwiftRequirementClause getRequirementClause();
  @NotNull List<SwiftStatement> getStatementList();
}
