/*
 * PSI node for a Swift as pattern. It pairs a required inner pattern with an optional type element
 * and dispatches Swift visitors to visitAsPattern.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAsPattern;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAsPatternGenImpl extends SwiftPatternGenImpl implements SwiftAsPattern {

  public SwiftAsPatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAsPattern(this);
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

  @Override
  @NotNull
  public SwiftPattern getPattern() {
    // The inner pattern is required, so a missing SwiftPattern child is treated as an error rather
    // than returned as null.
    SwiftPattern tmp_ = findNotNullChildByClass(SwiftPattern.class);

    return tmp_;
  }

  @Override
  @Nullable
  public SwiftTypeElement getTypeElement() {
    // The type element is optional: this returns the first SwiftTypeElement child, or null when
    // the pattern has none.
    return findChildByClass(SwiftTypeElement.class);
  }
}
