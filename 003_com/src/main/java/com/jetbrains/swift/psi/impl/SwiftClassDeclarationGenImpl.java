/*
 * Class declaration node built on SwiftOCClassDeclarationImpl. It adds visitor dispatch and two
 * child lists for the body: if-directive nodes and statements. A SwiftVisitor is sent to
 * visitClassDeclaration, and other visitors go to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.jetbrains.swift.psi.impl.declarations.SwiftOCClassDeclarationImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftClassDeclarationGenImpl extends SwiftOCClassDeclarationImpl implements SwiftClassDeclaration {

  public SwiftClassDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitClassDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftIfDirective> getIfDirectiveList() {
    // Each call builds a new list of direct SwiftIfDirective children in source order. Nodes
    // nested inside those children are not searched.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftIfDirective.class);
  }

  @Override
  @NotNull
  public List<SwiftStatement> getStatementList() {
    // Only direct SwiftStatement children are gathered, so statements held under a directive child
    // are not included. A class with an empty body gives an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftStatement.class);
  }
}
