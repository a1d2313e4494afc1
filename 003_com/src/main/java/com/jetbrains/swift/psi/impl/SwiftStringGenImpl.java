/*
 * PSI node for a Swift string literal. Its accept methods send a SwiftVisitor to visitString and
 * any other visitor to the inherited handling. It also lists the string's interpolation expression
 * children. Null visitor arguments and a null list result go through reportNull, which turns a
 * small index into an exception naming the parameter or the method.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftString;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftStringGenImpl extends SwiftStringImpl implements SwiftString {

  public SwiftStringGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    visitor.visitString(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(2);
    }
    // The choice is made by runtime type: a SwiftVisitor gets the string-specific callback, and
    // any other PsiElementVisitor falls back to the superclass visit.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftInterpolationExpression> getInterpolationExpressionList() {
    // Only direct children of class SwiftInterpolationExpression are collected, in tree order, so
    // a string with no interpolation gives an empty list.
    @NotNull List<SwiftInterpolationExpression> result = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftInterpolationExpression.class);
    if (result == null) reportNull(3);
    return result;
  }

  /**
   * The index picks the message. 1 and 2 are the visitor parameters of the two accept methods. 3
   * is a null return from getInterpolationExpressionList and gives IllegalStateException. Any
   * other index, such as 0, reports parameter 'node' of <init> as IllegalArgumentException.
   */
  private static void reportNull(int n) {
    Object[] args = new Object[3];
    switch (n) {
      default:
        args[0] = "node";
        break;
      case 1:
      case 2:
        args[0] = "visitor";
        break;
      case 3:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftStringGenImpl";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftStringGenImpl";
        break;
      case 3:
        args[1] = "getInterpolationExpressionList";
        break;
    }
    switch (n) {
      case 1:
      case 2:
        args[2] = "accept";
        break;
      case 3:
        break;
      default:
        args[2] = "<init>";
        break;
    }
    // For index 3 the format has only two placeholders, so the unset args[2] is ignored.
    String fmt = String.format(switch (n) { case 3 -> "@NotNull method %s.%s must not return null"; default -> "Argument for @NotNull parameter '%s' of %s.%s must not be null"; }, args);
    throw switch (n) {
      case 3 -> new IllegalStateException(fmt);
      default -> new IllegalArgumentException(fmt);
    };
  }
}
