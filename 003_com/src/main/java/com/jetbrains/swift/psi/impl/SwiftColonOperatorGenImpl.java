/*
 * Colon operator expression built on SwiftColonOperatorImpl. It adds visitor dispatch and access
 * to its colon sign child. SwiftVisitors are routed to visitColonOperator, and other visitors to
 * the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftColonOperator;
import com.jetbrains.swift.psi.SwiftColonSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftColonOperatorImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftColonOperatorGenImpl extends SwiftColonOperatorImpl implements SwiftColonOperator {

  public SwiftColonOperatorGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitColonOperator(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftColonSign getColonSign() {
    // The colon sign is required: findNotNullChildByClass reports a missing SwiftColonSign child
    // as an error instead of returning null.
    return findNotNullChildByClass(SwiftColonSign.class);
  }
}
