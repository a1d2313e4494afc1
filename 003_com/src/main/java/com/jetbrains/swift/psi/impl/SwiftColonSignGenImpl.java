/*
 * Colon sign node over SwiftColonSignImpl that adds only visitor dispatch. A SwiftVisitor is sent
 * to visitColonSign, and any other visitor to the superclass accept. This is the child type that
 * SwiftColonOperatorGenImpl.getColonSign looks up.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftColonSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftColonSignImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftColonSignGenImpl extends SwiftColonSignImpl implements SwiftColonSign {

  public SwiftColonSignGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitColonSign(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
