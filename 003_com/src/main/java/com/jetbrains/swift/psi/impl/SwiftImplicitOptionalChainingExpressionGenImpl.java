/*
 * Wraps one parse-tree node as an implicit optional chaining expression. Both accept overloads
 * send a SwiftVisitor to visitImplicitOptionalChainingExpression and hand any other visitor to the
 * parent's accept. inferType passes type inference to SwiftPsiImplUtil. Every null check, whether
 * on an argument or on a result, ends in reportNull, which throws with a message naming the
 * parameter or the method.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImplicitOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitOptionalChainingExpressionGenImpl extends SwiftExpressionGenImpl implements SwiftImplicitOptionalChainingExpression {

  public SwiftImplicitOptionalChainingExpressionGenImpl(@NotNull ASTNode node) {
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
    visitor.visitImplicitOptionalChainingExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) { 
      reportNull(2);
    }
    // A plain PsiElementVisitor falls through to the parent's accept, so only Swift visitors reach
    // the type-specific callback.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftType inferType() {
    // If the helper yields null, reportNull(3) throws IllegalStateException, so callers relying on
    // @NotNull never see null.
    SwiftType r = SwiftPsiImplUtil.inferType(this);
    if (r == null) { 
      reportNull(3);
    }
    
    return r;
  }

  private static void reportNull(int n) {
    // Code 3 is a return check and fills only two slots (class, method). Codes 0 to 2 fill three
    // (parameter, class, method). For example, code 1 gives "Argument for @NotNull parameter
    // 'visitor' of
    // com/jetbrains/swift/psi/impl/SwiftImplicitOptionalChainingExpressionGenImpl.accept must not
    // be null".
    Object[] args = new Object[n == 3 ? 2 : 3];
    switch (n) {
      case 1:
      case 2:
        args[0] = "visitor";
        break;
      case 3:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftImplicitOptionalChainingExpressionGenImpl";
        break;
      default:
        args[0] = "node";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftImplicitOptionalChainingExpressionGenImpl";
        break;
      case 3:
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
        break;
    }
    String msg = String.format(
      n == 3 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw n == 3 ? new IllegalStateException(msg) : new IllegalArgumentException(msg);
  }
}
