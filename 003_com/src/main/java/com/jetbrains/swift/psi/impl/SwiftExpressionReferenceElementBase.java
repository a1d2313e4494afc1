package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the expressions that are also references (calls, subscripts, implicit members,
 * interpolations): the reference behaviour comes from SwiftReferenceElementBase, the expression
 * behaviour is the same as SwiftExpressionImpl's. The type is cached by the symbols manager and
 * computed by {@link #inferType()}, which subclasses implement or replace by overriding getType.
 */
public abstract class SwiftExpressionReferenceElementBase<T extends SwiftSymbol> extends SwiftReferenceElementBase<T>
  implements SwiftExpression {

  public SwiftExpressionReferenceElementBase(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public SwiftType getType() {
    return getSymbolsManager().getType(this, element -> ((SwiftExpressionReferenceElementBase<?>)element).inferType());
  }

  /**
   * Computes the type without the cache; a subclass overrides either this or getType.
   */
  @NotNull
  protected SwiftType inferType() {
    throw new UnsupportedOperationException("Implement either getType() or inferType() in " + getClass().getCanonicalName());
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public boolean isMetaTypeReference() {
    return false;
  }

  @Override
  public boolean isStatement() {
    return SwiftPsiImplUtil.isStatement(this);
  }

  @Override
  @NotNull
  public SwiftExpression replaceWithExpression(@NotNull SwiftExpression newExp) {
    return SwiftPsiUtil.replaceWithExpression(this, newExp);
  }

  @Override
  @Nullable
  public SwiftLogicalExpression resolveAsChildLogicalExpression() {
    return SwiftPsiUtil.resolveAsChildLogicalExpression(this);
  }

  @Override
  @NotNull
  public <S extends SwiftStatement> S replaceWithStatement(@NotNull S newStatement, boolean reformat) throws IncorrectOperationException {
    return SwiftPsiImplUtil.replaceWithStatement(this, newStatement, reformat);
  }
}
