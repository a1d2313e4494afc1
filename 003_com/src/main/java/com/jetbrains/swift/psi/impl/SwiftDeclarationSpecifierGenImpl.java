/*
 * Declaration specifier node that pairs an optional parameter child with a computed specifier
 * value. SwiftVisitors are sent to visitDeclarationSpecifier, and other visitors use the generic
 * accept of SwiftPsiElementImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifierParameter;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDeclarationSpecifierGenImpl extends SwiftPsiElementImpl implements SwiftDeclarationSpecifier {

  public SwiftDeclarationSpecifierGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitDeclarationSpecifier(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftDeclarationSpecifierParameter getParameter() {
    // Returns null when the specifier has no SwiftDeclarationSpecifierParameter child.
    return findChildByClass(SwiftDeclarationSpecifierParameter.class);
  }

  @Override
  @NotNull
  public SwiftDeclarationSpecifiers getDeclarationSpecifier() {
    // Computed by SwiftPsiImplUtil instead of being read from a child. It is declared @NotNull, so
    // callers need no null check, unlike getParameter.
    return SwiftPsiImplUtil.getDeclarationSpecifier(this);
  }
}
