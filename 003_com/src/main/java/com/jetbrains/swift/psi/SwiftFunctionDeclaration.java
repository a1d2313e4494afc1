/*
 * A Swift function declaration that is both a Swift callable declaration bound to a function
 * symbol and an OC symbol declarator producing an OC method symbol. Overrides fix the nullness of
 * inherited parts: attributes are required, while the async/throws clause, result, generic
 * parameters, parameters, requirements, operator sign, containing type and body may each be null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionDeclaration extends SwiftStatement, SwiftCallableDeclaration<SwiftFunctionSymbol>,
                                                  OCSymbolDeclarator<OCMethodSymbol>, OCSwiftPsiElement {

  @Nullable
  @Override
  SwiftAsyncThrowsClause getAsyncThrowsClause();

  /**
   * Declared non-null here, so callers can read the attributes of a function declaration without a
   * null check.
   */
  @NotNull
  @Override
  SwiftAttributes getAttributes();

  @Nullable
  @Override
  SwiftFunctionResult getFunctionResult();

  @Nullable
  @Override
  SwiftGenericParameterClause getGenericParameterClause();

  @Nullable
  SwiftOperatorSign getOperatorSign();

  @Nullable
  @Override
  SwiftParameterClause getParameterClause();

  @Nullable
  @Override
  SwiftRequirementClause getRequirementClause();

  @Nullable
  @Override
  SwiftTypeDeclaration getContainingClass();

  @Nullable
  SwiftCodeBlock getCodeBlock();
}
