/*
 * Swift PSI node for a reference expression. Swift visitors are routed to visitReferenceExpression
 * and other visitors to the inherited dispatch. It also exposes the argument labels and the
 * generic argument clause written as its direct children.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftArgumentLabel;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftReferenceExpressionImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftReferenceExpressionGenImpl extends SwiftReferenceExpressionImpl implements SwiftReferenceExpression {
  public SwiftReferenceExpressionGenImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitReferenceExpression(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<SwiftArgumentLabel> getArgumentLabelList() {
    // Collects only direct SwiftArgumentLabel children in source order, so labels nested deeper
    // are not included. The list is empty, not null, when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftArgumentLabel.class);
  }

  @Nullable
  @Override
  public SwiftGenericArgumentClause getGenericArgumentClause() {
    // Null when the reference has no generic argument clause child.
    return findChildByClass(SwiftGenericArgumentClause.class);
  }
}
