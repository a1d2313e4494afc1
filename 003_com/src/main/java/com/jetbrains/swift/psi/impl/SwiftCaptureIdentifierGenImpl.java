/*
 * Capture identifier node built on SwiftCaptureIdentifierImpl that adds only visitor dispatch: a
 * SwiftVisitor gets visitCaptureIdentifier, and other visitors go to the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCaptureIdentifier;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftCaptureIdentifierGenImpl extends SwiftCaptureIdentifierImpl implements SwiftCaptureIdentifier {

  public SwiftCaptureIdentifierGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCaptureIdentifier(this);
  }

  /**
   * This routing lets generic tree walks that pass a SwiftVisitor reach the typed visit method.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
