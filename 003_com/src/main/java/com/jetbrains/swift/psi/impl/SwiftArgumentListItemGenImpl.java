/*
 * PSI node for a single item of a Swift argument list. It inherits its behaviour from
 * SwiftArgumentListItemImpl and only adds dispatch to visitArgumentListItem for Swift visitors.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftArgumentListItem;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftArgumentListItemGenImpl extends SwiftArgumentListItemImpl implements SwiftArgumentListItem {

  public SwiftArgumentListItemGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitArgumentListItem(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any non-Swift visitor falls through to the inherited accept.
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
