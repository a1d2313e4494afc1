/*
 * Models the implicit parameter of Swift property observers and setters, which has no name element
 * and cannot be renamed. Its name comes from the parent clause: didSet gives oldValue, willSet and
 * set give newValue, and any other parent gives null.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.psi.SwiftDidSetClause;
import com.jetbrains.swift.psi.SwiftSetterClause;
import com.jetbrains.swift.psi.SwiftWillSetClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftImplicitParameterImpl extends SwiftVariableImpl {
  public SwiftImplicitParameterImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    return null;
  }

  @Override
  public PsiElement setName(@NotNull final String name) throws IncorrectOperationException {
    // Renaming always fails, because the name depends only on the enclosing clause type.
    throw new IncorrectOperationException();
  }

  @Override
  public String getName() {
    final PsiElement parent = getParent();
    if (parent instanceof SwiftDidSetClause) return "oldValue";
    if (parent instanceof SwiftWillSetClause || parent instanceof SwiftSetterClause) return "newValue";
    return null;
  }
}
