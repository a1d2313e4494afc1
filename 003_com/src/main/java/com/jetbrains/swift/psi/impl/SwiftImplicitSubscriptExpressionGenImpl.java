/*
 * Wraps a parse-tree node as an implicit subscript expression. Visitors go to
 * visitImplicitSubscriptExpression when they are SwiftVisitors and to the parent's accept
 * otherwise. getBracketArgumentList looks up the one required bracket argument child, and
 * inferType passes type inference to SwiftPsiImplUtil. Null arguments and null results both end in
 * reportNull.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftBracketArgumentList;
import com.jetbrains.swift.psi.SwiftImplicitSubscriptExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitSubscriptExpressionGenImpl extends SwiftExpressionGenImpl implements SwiftImplicitSubscriptExpression {

  public SwiftImplicitSubscriptExpressionGenImpl(@NotNull ASTNode node) {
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
    visitor.visitImplicitSubscriptExpression(this);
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
  public SwiftBracketArgumentList getBracketArgumentList() {
    // The bracket argument list is a required child; a null here becomes IllegalStateException
    // through code 3.
    SwiftBracketArgumentList r = findNotNullChildByClass(SwiftBracketArgumentList.class);
    if (r == null) { 
      reportNull(3);
    }
    
    return r;
  }

  @Override
  @NotNull
  public SwiftType inferType() {
    // A null inferred type is reported as code 4, so callers never receive null.
    SwiftType r = SwiftPsiImplUtil.inferType(this);
    if (r == null) { 
      reportNull(4);
    }
    
    return r;
  }

  private static void reportNull(int n) {
    // Codes 3 and 4 are return checks with two slots (class, method name) and throw
    // IllegalStateException. Codes 0 to 2 are parameter checks with three slots and throw
    // IllegalArgumentException. For n = 4 the message reads "@NotNull method
    // com/jetbrains/swift/psi/impl/SwiftImplicitSubscriptExpressionGenImpl.inferType must not
    // return null".
    Object[] args = new Object[n == 3 || n == 4 ? 2 : 3];
    switch (n) {
      case 1:
      case 2:
        args[0] = "visitor";
        break;
      case 3:
      case 4:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftImplicitSubscriptExpressionGenImpl";
        break;
      default:
        args[0] = "node";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftImplicitSubscriptExpressionGenImpl";
        break;
      case 3:
        args[1] = "getBracketArgumentList";
        break;
      case 4:
        args[1] = "inferType";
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
      case 4:
        break;
    }
    String msg = String.format(
      n == 3 || n == 4 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw n == 3 || n == 4 ? new IllegalStateException(msg) : new IllegalArgumentException(msg);
  }
}
