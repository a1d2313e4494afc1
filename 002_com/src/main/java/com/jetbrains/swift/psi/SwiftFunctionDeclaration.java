/*
 * Contract for a Swift function declaration that is a statement and a callable producing a
 * SwiftFunctionSymbol, while also declaring an OCMethodSymbol for the Objective-C side. Its
 * accessors expose the signature: generic and requirement clauses, parameter clauses, result,
 * throws clause, operator sign, body and containing type.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionDeclaration extends SwiftStatement,
                                                  SwiftCallableDeclaration<SwiftFunctionSymbol>,
                                                  OCSymbolDeclarator<OCMethodSymbol>,
                                                  OCSwiftPsiElement {

  @NotNull
  @Override
  SwiftAttributes getAttributes();

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  @Override
  SwiftFunctionResult getFunctionResult();

  @Nullable
  SwiftGenericParameterClause getGenericParameterClause();

  @Nullable
  SwiftOperatorSign getOperatorSign();

  /**
   * A list, since a declaration may carry several parameter clauses. It is never null, so callers
   * iterate it without a null check.
   */
  @NotNull
  @Override
  List<SwiftParameterClause> getParameterClauseList();

  @Nullable
  SwiftRequirementClause getRequirementClause();

  @Nullable
  @Override
  SwiftThrowsClause getThrowsClause();

  @Nullable
  @Override
  SwiftTypeDeclaration getContainingClass();

  boolean isStatic();

  @Override
  boolean isThrowing();

  @Nullable
  @Override
  String getObjcName();

  @Nullable
  @Override
  String getShortObjcName();
}
