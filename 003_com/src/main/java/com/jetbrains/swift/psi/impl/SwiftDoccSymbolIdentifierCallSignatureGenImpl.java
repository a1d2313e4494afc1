/*
 * PSI element for the call-signature part of a DocC symbol identifier. It adds no accessors of its
 * own and only routes visitors: a SwiftVisitor goes to its dedicated visit method, and any other
 * visitor gets the inherited handling from SwiftPsiElementImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDoccSymbolIdentifierCallSignature;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftDoccSymbolIdentifierCallSignatureGenImpl extends SwiftPsiElementImpl implements SwiftDoccSymbolIdentifierCallSignature {

  public SwiftDoccSymbolIdentifierCallSignatureGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitDoccSymbolIdentifierCallSignature(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
