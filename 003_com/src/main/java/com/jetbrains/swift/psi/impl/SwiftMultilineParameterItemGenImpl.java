/*
 * PSI node for one multiline parameter item, which wraps a reference expression and routes
 * visitors to the Swift-specific visit method.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftMultilineParameterItem;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftMultilineParameterItemGenImpl extends SwiftPsiElementImpl implements SwiftMultilineParameterItem {
  public SwiftMultilineParameterItemGenImpl(@NotNull ASTNode node) { super(node); }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitMultilineParameterItem(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Double dispatch: Swift visitors reach visitMultilineParameterItem, and any other visitor
    // falls back to the generic element handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftReferenceExpression getReferenceExpression() {
    // The not-null lookup assumes the parser always places a reference expression directly under
    // this node.
    return findNotNullChildByClass(SwiftReferenceExpression.class);
  }

}
