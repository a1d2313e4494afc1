/*
 * Subscript declaration, both a statement and a callable declaration over subscript symbols. Its
 * parameter clause, result, throws clause, getter clause, modifier block and containing class may
 * all be null, so callers check each; only the attributes are annotated NotNull.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSubscriptDeclaration extends SwiftStatement, SwiftCallableDeclaration<SwiftSubscriptSymbol> {

  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @Override
  @Nullable
  SwiftFunctionResult getFunctionResult();

  @Nullable
  SwiftImplicitGetterClause getImplicitGetterClause();

  @Nullable
  SwiftModifierBlock getModifierBlock();

  @Nullable
  SwiftParameterClause getParameterClause();

  @Override
  @Nullable
  SwiftThrowsClause getThrowsClause();

  @Override
  @Nullable
  SwiftTypeDeclaration getContainingClass();
}
