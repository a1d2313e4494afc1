/*
 * Node for a precedence-group declaration. Its behaviour comes from the declarations
 * implementation, and this class adds Swift visitor dispatch on top of it.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftPrecedenceGroupDeclarationImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftPrecedenceGroupDeclarationGenImpl extends SwiftPrecedenceGroupDeclarationImpl implements SwiftPrecedenceGroupDeclaration {

  public SwiftPrecedenceGroupDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Swift visitors get visitPrecedenceGroupDeclaration.
    visitor.visitPrecedenceGroupDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Swift visitors are handled by the superclass's accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
