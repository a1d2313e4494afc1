/*
 * Wraps a parse-tree node as an implicitly unwrapped optional type element, a single-component
 * type that holds one wrapped type element. Visitors reach
 * visitImplicitlyUnwrappedOptionalTypeElement only when they are SwiftVisitors. getTypeElement and
 * getComponent both return the one required SwiftTypeElement child. Null arguments or a missing
 * child end in reportNull.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl extends SwiftSingleComponentTypeElementImpl implements SwiftImplicitlyUnwrappedOptionalTypeElement {

  public SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
    if (node == null) { 
      reportNull(0);
    }
     }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) { 
      reportNull(1);
    }
    visitor.visitImplicitlyUnwrappedOptionalTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) { 
      reportNull(2);
    }
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftTypeElement getTypeElement() {
    // getTypeElement delegates to getComponent, so both share the same lookup and the same null
    // check.
    return getComponent();
  }

  @Override
  @NotNull
  public SwiftTypeElement getComponent() {
    // The wrapped type is a required child; if the lookup gives null, code 3 throws
    // IllegalStateException.
    SwiftTypeElement r = findNotNullChildByClass(SwiftTypeElement.class);
    if (r == null) { 
      reportNull(3);
    }
    
    return r;
  }

  private static void reportNull(int n) {
    // Code 3 reports a null return from getComponent and fills two slots. Codes 0 to 2 report null
    // arguments and fill three, naming 'node' for <init> or 'visitor' for accept.
    Object[] args = new Object[n == 3 ? 2 : 3];
    switch (n) {
      case 1:
      case 2:
        args[0] = "visitor";
        break;
      case 3:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl";
        break;
      default:
        args[0] = "node";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl";
        break;
      case 3:
        args[1] = "getComponent";
        break;
    }
    switch (n) {
      default:
        args[2] = "<init>";
        break;
      case 1:
      case 2:
        args[2] = "accept";
        break;
      case 3:
        break;
    }
    String msg = String.format(
      n == 3 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw n == 3 ? new IllegalStateException(msg) : new IllegalArgumentException(msg);
  }
}
