/*
 * PSI node for a Swift protocol declaration, built on the Objective-C-compatible class declaration
 * base. It routes Swift visitors to the protocol callback. It lists the conditional-compilation
 * directives and statements that sit directly under the node.
 */
package com.jetbrains.swift.psi.impl;

import java.util.List;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftOCClassDeclarationImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftProtocolDeclarationGenImpl extends SwiftOCClassDeclarationImpl implements SwiftProtocolDeclaration {
  public SwiftProtocolDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitProtocolDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not Swift visitors are handled by the superclass accept instead.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftIfDirective> getIfDirectiveList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftIfDirective.class);
  }

  @Override
  @NotNull
  public List<SwiftStatement> getStatementList() {
    // Only direct children are returned, so a statement nested inside an if-directive belongs to
    // that directive and is not in this list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftStatement.class);
  }
}
