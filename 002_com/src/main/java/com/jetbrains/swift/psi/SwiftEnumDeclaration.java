/*
 * Type declaration with case clauses, generic and requirement clauses, and member statements;
 * getSymbol returns a nullable OCSwiftEnumTypedefSymbol.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.ocswift.OCSwiftEnumTypedefSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftEnumDeclaration extends SwiftTypeDeclaration {
  @NotNull List<SwiftEnumCaseClause> getEnumCaseClauseList();
  @Nullable SwiftGenericParameterClause getGenericParameterClause();
  @NotNull List<SwiftIfDirective> getIfDirectiveList();
  @Nullable SwiftRequirementClause getRequirementClause();
  @NotNull List<SwiftStatement> getStatementList();
  @Nullable OCSwiftEnumTypedefSymbol getSymbol();
  /**
   * Both the clause passed in and the one returned are non-null.
   */
  @NotNull SwiftEnumCaseClause addEnumCaseClause(@NotNull SwiftEnumCaseClause enumCaseClause);
}
