/*
 * An initializer declaration that, like a function declaration, is a Swift callable declaration
 * bound to its own symbol and an OC symbol declarator producing an OC method symbol. Its name,
 * name identifier and attributes are non-null, while its async/throws, generic, parameter and
 * requirement clauses, containing type and body may each be null.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.symbols.SwiftFailableStatus;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftInitializerDeclaration extends SwiftStatement, SwiftCallableDeclaration<SwiftInitializerSymbol>,
                                                    OCSymbolDeclarator<OCMethodSymbol>, OCSwiftPsiElement {

  @Nullable
  @Override
  SwiftAsyncThrowsClause getAsyncThrowsClause();

  @NotNull
  @Override
  SwiftAttributes getAttributes();

  @Nullable
  @Override
  SwiftGenericParameterClause getGenericParameterClause();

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

  /**
   * Redeclared as non-null, so callers can use the name of an initializer declaration without a
   * null check.
   */
  @NotNull
  @Override
  String getName();

  @NotNull
  @Override
  PsiElement getNameIdentifier();

  /**
   * The failable status has no nullness annotation, so this contract makes no promise about null.
   */
  SwiftFailableStatus getFailableStatus();
}
