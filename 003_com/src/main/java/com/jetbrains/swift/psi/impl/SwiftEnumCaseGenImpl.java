/*
 * Abstract base for a single enum case that combines named-element behaviour from
 * SwiftNamedElementImpl with visitor routing. Concrete subclasses supply the rest, and a
 * SwiftVisitor reaches visitEnumCase unless a subclass overrides accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftNamedElementImpl;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftEnumCaseGenImpl extends SwiftNamedElementImpl implements SwiftEnumCase {

  public SwiftEnumCaseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitEnumCase(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
