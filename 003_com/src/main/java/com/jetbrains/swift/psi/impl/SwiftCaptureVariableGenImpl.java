/*
 * Adds visitor dispatch and lookups to SwiftCaptureVariableImpl. A SwiftVisitor gets
 * visitCaptureVariable. The identifier is read from the node's direct children, and the
 * initializer is computed by SwiftPsiImplUtil on each call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCaptureIdentifier;
import com.jetbrains.swift.psi.SwiftCaptureVariable;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftCaptureVariableImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftCaptureVariableGenImpl extends SwiftCaptureVariableImpl implements SwiftCaptureVariable {

  public SwiftCaptureVariableGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCaptureVariable(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Declared never null, so every capture variable node is expected to hold a
   * SwiftCaptureIdentifier child.
   */
  @Override
  @NotNull
  public SwiftCaptureIdentifier getCaptureIdentifier() {
    return findNotNullChildByClass(SwiftCaptureIdentifier.class);
  }

  /**
   * Delegates to SwiftPsiImplUtil instead of a direct child lookup, and is declared never null.
   */
  @Override
  @NotNull
  public SwiftInitializer getInitializer() {
    return SwiftPsiImplUtil.getInitializer(this);
  }
}
