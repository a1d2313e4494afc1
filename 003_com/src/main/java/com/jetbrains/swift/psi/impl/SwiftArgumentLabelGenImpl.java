/*
 * PSI node for a Swift argument label. It inherits its behaviour from SwiftArgumentLabelImpl and
 * routes Swift visitors to visitArgumentLabel.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftArgumentLabel;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftArgumentLabelGenImpl extends SwiftArgumentLabelImpl implements SwiftArgumentLabel {

  public SwiftArgumentLabelGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The generic accept below calls this once the visitor is known to be a SwiftVisitor, and code
   * holding a SwiftVisitor can call it directly.
   */
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitArgumentLabel(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
