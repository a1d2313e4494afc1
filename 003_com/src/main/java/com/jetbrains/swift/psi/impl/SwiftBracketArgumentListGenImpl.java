/*
 * Bracketed argument list built on SwiftArgumentListImpl. It adds dispatch to
 * visitBracketArgumentList and lists its argument items, read from its direct children on each
 * call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftArgumentListItem;
import com.jetbrains.swift.psi.SwiftBracketArgumentList;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftBracketArgumentListGenImpl extends SwiftArgumentListImpl implements SwiftBracketArgumentList {

  public SwiftBracketArgumentListGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitBracketArgumentList(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Collects only direct SwiftArgumentListItem children, in source order; an empty bracket pair
   * gives an empty list, never null.
   */
  @Override
  @NotNull
  public List<SwiftArgumentListItem> getArgumentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftArgumentListItem.class);
  }
}
