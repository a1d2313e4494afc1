/*
 * PSI node for a Swift actor declaration, built on the type-declaration base. It only adds visitor
 * dispatch: Swift visitors go to visitActorDeclaration, and other visitors go to the inherited
 * accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftActorDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftActorDeclarationGenImpl extends SwiftTypeDeclarationGenImpl implements SwiftActorDeclaration {

  public SwiftActorDeclarationGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitActorDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Generic platform visitors still walk this node through the inherited accept.
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
