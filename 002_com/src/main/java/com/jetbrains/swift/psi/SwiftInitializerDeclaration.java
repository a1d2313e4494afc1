/*
 * Contract for a Swift init declaration: a statement and callable producing a
 * SwiftInitializerSymbol that also declares an OCMethodSymbol for the Objective-C side. Unlike a
 * function declaration, it has one nullable parameter clause and no result or operator sign. Its
 * attributes are declared non-null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftInitializerDeclaration extends SwiftStatement,
                                                     SwiftCallableDeclaration<SwiftInitializerSymbol>,
                                                     OCSymbolDeclarator<OCMethodSymbol>,
                                                     OCSwiftPsiElement {

  @NotNull
  @Override
  SwiftAttributes getAttributes();

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftGenericParameterClause getGenericParameterClause();

  /**
   * A single clause, not a list, and null when absent.
   */
  @Nullable
  SwiftParameterClause getParameterClause();

  @Nullable
  SwiftRequirementClause getRequirementClause();

  @Nullable
  @Override
  SwiftThrowsClause getThrowsClause();

  @Nullable
  @Override
  SwiftTypeDeclaration getContainingClass();

  @Override
  boolean isThrowing();

  @Nullable
  @Override
  String getObjcName();

  @Nullable
  @Override
  String getShortObjcName();
}
