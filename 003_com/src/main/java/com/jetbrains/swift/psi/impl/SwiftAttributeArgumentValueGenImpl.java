/*
 * PSI node for an attribute argument value. It dispatches a SwiftVisitor to
 * visitAttributeArgumentValue and exposes the operator signs written directly inside the value.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAttributeArgumentValue;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftAttributeArgumentValueGenImpl extends SwiftPsiElementImpl implements SwiftAttributeArgumentValue {

  public SwiftAttributeArgumentValueGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAttributeArgumentValue(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Collects only direct SwiftOperatorSign children, in source order; the result is an empty list
   * when the value holds none.
   */
  @Override
  @NotNull
  public List<SwiftOperatorSign> getOperatorSignList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftOperatorSign.class);
  }
}
