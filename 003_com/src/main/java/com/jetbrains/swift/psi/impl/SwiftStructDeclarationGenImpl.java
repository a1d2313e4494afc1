/*
 * PSI node for a Swift struct declaration, built on the shared type-declaration implementation.
 * Its accept methods route a SwiftVisitor to visitStructDeclaration and other visitors to the
 * inherited handling. Two getters list the direct children that are #if directives or statements.
 */
package com.jetbrains.swift.psi.impl;

import java.util.List;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftStructDeclarationGenImpl extends SwiftTypeDeclarationGenImpl implements SwiftStructDeclaration {

  public SwiftStructDeclarationGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(0);
    }
    visitor.visitStructDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    // A SwiftVisitor gets the struct-specific callback; any other visitor takes the superclass
    // path.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Indices 0 and 1 both yield the same message, naming parameter 'visitor' of accept, so n is not
   * consulted.
   */
  private static void reportNull(int n) {
    String fmt = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "visitor", "com/jetbrains/swift/psi/impl/SwiftStructDeclarationGenImpl", "accept");
    throw new IllegalArgumentException(fmt);
  }

  @Override
  @NotNull
  public List<SwiftIfDirective> getIfDirectiveList() {
    // Only direct children are returned, so statements nested inside one of these directive
    // children are not part of getStatementList.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftIfDirective.class);
  }

  @Override
  @NotNull
  public List<SwiftStatement> getStatementList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftStatement.class);
  }
}
