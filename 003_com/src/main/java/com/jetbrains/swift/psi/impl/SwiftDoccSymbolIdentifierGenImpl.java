/*
 * PSI element for a DocC symbol identifier that routes visitors like its siblings and exposes an
 * optional call-signature child. Other behaviour comes from SwiftDoccSymbolIdentifierImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDoccSymbolIdentifier;
import com.jetbrains.swift.psi.SwiftDoccSymbolIdentifierCallSignature;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDoccSymbolIdentifierGenImpl extends SwiftDoccSymbolIdentifierImpl implements SwiftDoccSymbolIdentifier {

  public SwiftDoccSymbolIdentifierGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitDoccSymbolIdentifier(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftDoccSymbolIdentifierCallSignature getDoccSymbolIdentifierCallSignature() {
    // Returns the first direct child that is a call signature, or null when the identifier has
    // none, so callers must handle the plain-name case.
    return findChildByClass(SwiftDoccSymbolIdentifierCallSignature.class);
  }
}
