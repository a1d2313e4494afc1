/*
 * Switch case label built on the shared switch-label base, holding a list of case items. Its
 * SwiftVisitor overload replaces the base's dispatch so that visitCaseLabel is called, and
 * non-Swift visitors fall through to the superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftCaseLabel;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftCaseLabelGenImpl extends SwiftSwitchLabelGenImpl implements SwiftCaseLabel {

  public SwiftCaseLabelGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCaseLabel(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftCaseItem> getCaseItemList() {
    // Only direct children are collected, in source order. A label with no items gives an empty
    // list, not null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftCaseItem.class);
  }
}
