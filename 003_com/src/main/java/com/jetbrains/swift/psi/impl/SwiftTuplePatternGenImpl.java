/*
 * PSI element for a tuple pattern, treated as a pattern subtype, that dispatches Swift visitors to
 * visitTuplePattern and lists its item children.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftTuplePattern;
import com.jetbrains.swift.psi.SwiftTuplePatternItem;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftTuplePatternGenImpl extends SwiftPatternGenImpl implements SwiftTuplePattern {

  public SwiftTuplePatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTuplePattern(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<SwiftTuplePatternItem> getTuplePatternItemList() {
    // Collects only direct children of the item type, in source order; a pattern with no items
    // yields an empty list rather than null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTuplePatternItem.class);
  }

}
