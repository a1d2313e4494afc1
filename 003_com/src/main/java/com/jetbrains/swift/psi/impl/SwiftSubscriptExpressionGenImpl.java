/*
 * PSI node for a Swift subscript expression such as a[i], over SwiftSubscriptExpressionImpl, with
 * SwiftVisitors routed to visitSubscriptExpression. The invoked expression and the bracket
 * argument list are required children found by class. Trailing closure arguments are collected as
 * a list of direct children. Each not-null getter checks its result and reports a null through
 * reportNull with its own index.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftBracketArgumentList;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftSubscriptExpressionImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftSubscriptExpressionGenImpl extends SwiftSubscriptExpressionImpl implements SwiftSubscriptExpression {

  public SwiftSubscriptExpressionGenImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(0);
    }
    visitor.visitSubscriptExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    // A SwiftVisitor gets the subscript-expression callback; any other visitor falls back to the
    // superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftTrailingClosureArgument> getTrailingClosureArgumentList() {
    // Only direct trailing-closure children are gathered, in tree order; when there are none the
    // list is empty.
    @NotNull List<SwiftTrailingClosureArgument> result = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTrailingClosureArgument.class);
    if (result == null) reportNull(2);
    return result;
  }

  @Override
  @NotNull
  public SwiftBracketArgumentList getArgumentList() {
    // The bracketed arguments are a single required child; a null here is reported with index 3.
    @NotNull SwiftBracketArgumentList result = findNotNullChildByClass(SwiftBracketArgumentList.class);
    if (result == null) reportNull(3);
    return result;
  }

  @Override
  @NotNull
  public SwiftExpression getInvokedExpression() {
    // Only the first direct child of class SwiftExpression is returned. Expressions inside the
    // bracket argument list are not direct children of this node, so they are not picked here.
    @NotNull SwiftExpression result = findNotNullChildByClass(SwiftExpression.class);
    if (result == null) reportNull(4);
    return result;
  }

  /**
   * Indices 2, 3 and 4 mean that getTrailingClosureArgumentList, getArgumentList or
   * getInvokedExpression returned null, and they throw IllegalStateException. Indices 0 and 1, and
   * any other value, report the visitor parameter of accept as IllegalArgumentException.
   */
  private static void reportNull(int n) {
    Object[] args = new Object[3];
    switch (n) {
      default:
        args[0] = "visitor";
        break;
      case 2:
      case 3:
      case 4:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftSubscriptExpressionGenImpl";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftSubscriptExpressionGenImpl";
        break;
      case 2:
        args[1] = "getTrailingClosureArgumentList";
        break;
      case 3:
        args[1] = "getArgumentList";
        break;
      case 4:
        args[1] = "getInvokedExpression";
        break;
    }
    switch (n) {
      default:
        args[2] = "accept";
        break;
      case 2:
      case 3:
      case 4:
        break;
    }
    // The not-null-return message has two placeholders, so for indices 2 to 4 the unset args[2] is
    // not used.
    String fmt = String.format(switch (n) { case 2, 3, 4 -> "@NotNull method %s.%s must not return null"; default -> "Argument for @NotNull parameter '%s' of %s.%s must not be null"; }, args);
    throw switch (n) {
      case 2, 3, 4 -> new IllegalStateException(fmt);
      default -> new IllegalArgumentException(fmt);
    };
  }
}
