/*
 * Concrete PSI class for a tuple pattern item name: reference behaviour comes from
 * SwiftTuplePatternItemNameImpl, and this class adds only dispatch to visitTuplePatternItemName.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftTuplePatternItemName;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftTuplePatternItemNameGenImpl extends SwiftTuplePatternItemNameImpl implements SwiftTuplePatternItemName {

  public SwiftTuplePatternItemNameGenImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTuplePatternItemName(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors take the dedicated callback; others go to the superclass.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

}
