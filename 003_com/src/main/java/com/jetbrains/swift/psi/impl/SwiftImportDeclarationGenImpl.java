/*
 * Wraps a parse-tree node as an import declaration. Visitors are sent to visitImportDeclaration
 * when they are SwiftVisitors and to the parent's accept otherwise. getAttributes requires an
 * attributes child. getImportKind and getImportPath return null when their child is absent.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftImportKind;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftImportDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftImportDeclarationGenImpl extends SwiftImportDeclarationImpl implements SwiftImportDeclaration {

  /**
   * The node is not checked here, so reportNull has no 'node' case and its codes start at 0 for
   * the visitor.
   */
  public SwiftImportDeclarationGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) { 
      reportNull(0);
    }
    visitor.visitImportDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) { 
      reportNull(1);
    }
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // Attributes must be present; a null result is code 2 and throws IllegalStateException.
    SwiftAttributes r = findNotNullChildByClass(SwiftAttributes.class);
    if (r == null) { 
      reportNull(2);
    }
    
    return r;
  }

  @Override
  @Nullable
  public SwiftImportKind getImportKind() {
    // Both optional parts use findChildByClass, so an import without a kind or a path yields null
    // rather than an exception.
    return findChildByClass(SwiftImportKind.class);
  }

  @Override
  @Nullable
  public SwiftImportPath getImportPath() {
    return findChildByClass(SwiftImportPath.class);
  }

  private static void reportNull(int n) {
    // Code 2 fills two slots for the return check. Codes 0 and 1 fill three, and both name
    // 'visitor' in accept.
    Object[] args = new Object[n == 2 ? 2 : 3];
    switch (n) {
      default:
        args[0] = "visitor";
        break;
      case 2:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftImportDeclarationGenImpl";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftImportDeclarationGenImpl";
        break;
      case 2:
        args[1] = "getAttributes";
        break;
    }
    switch (n) {
      default:
        args[2] = "accept";
        break;
      case 2:
        break;
    }
    String msg = String.format(
      n == 2 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw n == 2 ? new IllegalStateException(msg) : new IllegalArgumentException(msg);
  }
}
