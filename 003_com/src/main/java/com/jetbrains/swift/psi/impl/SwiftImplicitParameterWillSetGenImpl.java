/*
 * Wraps a parse-tree node as the implicit parameter of a willSet accessor, reusing
 * SwiftImplicitParameterImpl for its declaration behaviour. A SwiftVisitor passed to either accept
 * overload reaches visitImplicitParameterWillSet. Any other visitor goes to the parent's accept.
 * Null arguments to the constructor or to accept are reported through reportNull.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImplicitParameterWillSet;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftImplicitParameterImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitParameterWillSetGenImpl extends SwiftImplicitParameterImpl implements SwiftImplicitParameterWillSet {

  public SwiftImplicitParameterWillSetGenImpl(@NotNull ASTNode node) {
    super(node);
    if (node == null) { 
      reportNull(0);
    }
     }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) { 
      reportNull(1);
    }
    visitor.visitImplicitParameterWillSet(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) { 
      reportNull(2);
    }
    // Non-Swift visitors skip the willSet callback and get the parent's handling instead.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  private static void reportNull(int n) {
    // Every code is a null-argument check, so three slots are filled. 'node' and <init> are used
    // for code 0, and 'visitor' and accept for codes 1 and 2. The thrown type is always
    // IllegalArgumentException.
    Object[] args = new Object[3];
    switch (n) {
      case 1:
      case 2:
        args[0] = "visitor";
        break;
      default:
        args[0] = "node";
        break;
    }
    args[1] = "com/jetbrains/swift/psi/impl/SwiftImplicitParameterWillSetGenImpl";
    switch (n) {
      case 1:
      case 2:
        args[2] = "accept";
        break;
      default:
        args[2] = "<init>";
        break;
    }
    String msg = String.format(
                                   "Argument for @NotNull parameter '%s' of %s.%s must not be null", 
      args);
    throw new IllegalArgumentException(msg);
  }
}
