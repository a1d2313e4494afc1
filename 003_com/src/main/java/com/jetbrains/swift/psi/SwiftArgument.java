/*
 * Describes one call argument as a named element that owns declarations and yields an argument
 * symbol. It links back to its call, exposes its expression and can replace it, and reports its
 * label, colon and index. Default methods work out whether the argument is named from getName and
 * fix its declaration kind to argument.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftArgument extends SwiftNamedElement, SwiftDeclarationOwner, SwiftSymbolDeclarator<SwiftArgumentSymbol> {

  @Nullable
  SwiftCall<?> getCall();

  @Nullable
  SwiftExpression getExpression();

  @NotNull
  SwiftExpression setExpression(@NotNull SwiftExpression expression);

  @Nullable
  SwiftArgumentName getNameIdentifier();

  /**
   * The same as getNameIdentifier, under the name some callers use.
   */
  @Nullable
  default SwiftArgumentName getNameIdentifier_2() {
    return getNameIdentifier();
  }

  @Nullable
  @Override
  SwiftArgumentSymbol getSwiftSymbol();

  @Nullable
  PsiElement getColon();

  /**
   * @return argument index
   */
  int getIndex();

  /**
   * An argument is named exactly when getName is non-null, so an unlabeled argument returns false
   * here.
   */
  default boolean isNamed() {
    return getName() != null;
  }

  @NotNull
  SwiftArgument setName(@Nullable String name);

  @NotNull
  @Override
  default SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.argument;
  }
}
