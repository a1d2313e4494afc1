/*
 * PSI element for one item of a tuple pattern, holding a required sub-pattern and an optional name
 * label, both read from direct children; the name text comes from a shared helper.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftTuplePatternItem;
import com.jetbrains.swift.psi.SwiftTuplePatternItemName;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTuplePatternItemGenImpl extends SwiftPsiElementImpl implements SwiftTuplePatternItem {

  public SwiftTuplePatternItemGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTuplePatternItem(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public SwiftPattern getPattern() {
    return findNotNullChildByClass(SwiftPattern.class);
  }

  @Nullable
  public SwiftTuplePatternItemName getNameElement() {
    // Null when the item is unlabelled, so only labelled items have a name element.
    return findChildByClass(SwiftTuplePatternItemName.class);
  }

  @Nullable
  public String getName() {
    // Delegates to SwiftPsiImplUtil with this item.
    return SwiftPsiImplUtil.getName(this);
  }

}
