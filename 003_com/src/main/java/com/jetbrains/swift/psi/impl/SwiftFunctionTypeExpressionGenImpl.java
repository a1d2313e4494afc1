/*
 * PSI node that wraps a function type together with optional attributes, and exposes both as
 * direct children. Swift visitors go to visitFunctionTypeExpression, and other visitors fall back
 * to the superclass accept. The attributes may be absent, but the wrapped function type is treated
 * as required.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftFunctionTypeElement;
import com.jetbrains.swift.psi.SwiftFunctionTypeExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftFunctionTypeExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFunctionTypeExpressionGenImpl extends SwiftFunctionTypeExpressionImpl implements SwiftFunctionTypeExpression {

  public SwiftFunctionTypeExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitFunctionTypeExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  public @Nullable SwiftAttributes getAttributes() {
    // This returns null when there is no attributes child. If there are several, only the first is
    // returned.
    return findChildByClass(SwiftAttributes.class);
  }

  @Override
  public @NotNull SwiftFunctionTypeElement getFunctionTypeElement() {
    // The not-null lookup fails instead of returning null if the function type child is missing.
    // Callers can therefore dereference the result directly.
    return findNotNullChildByClass(SwiftFunctionTypeElement.class);
  }

}
