/*
 * PSI element for a Swift extension declaration, built on an AST node and layered on the
 * Objective-C class declaration base. Its accept methods send Swift visitors to the extension
 * callback. Its getters read the node's direct children: the first type element child, and every
 * if-directive and statement in tree order.
 */
package com.jetbrains.swift.psi.impl;

import java.util.List;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftOCClassDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftExtensionDeclarationGenImpl extends SwiftOCClassDeclarationImpl implements SwiftExtensionDeclaration {
  public SwiftExtensionDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitExtensionDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only a SwiftVisitor gets the extension callback; any other visitor falls back to the
    // inherited accept behavior.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftTypeElement getBaseClassReference() {
    // Takes the first direct child that is a SwiftTypeElement, or null when the node has none.
    return findChildByClass(SwiftTypeElement.class);
  }

  @Override
  @NotNull
  public List<SwiftIfDirective> getIfDirectiveList() {
    // Only direct children count, in tree order, so directives nested inside statements are left
    // out; the list is empty, never null, when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftIfDirective.class);
  }

  @Override
  @NotNull
  public List<SwiftStatement> getStatementList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftStatement.class);
  }
}
