/*
 * PSI node for a Swift switch statement, built on SwiftBranchStatementGenImpl, with SwiftVisitors
 * routed to visitSwitchStatement and other visitors to the inherited accept. Both the subject
 * expression and the list of cases are computed by SwiftPsiImplUtil rather than by searching the
 * node's children here. The expression may be null. The case list is checked, and a null is
 * reported as IllegalStateException.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftSwitchCase;
import com.jetbrains.swift.psi.SwiftSwitchStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSwitchStatementGenImpl extends SwiftBranchStatementGenImpl implements SwiftSwitchStatement {

  public SwiftSwitchStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    visitor.visitSwitchStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(2);
    }
    // A SwiftVisitor gets the switch-specific callback; any other visitor falls back to the
    // superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // The subject expression is found by the shared helper, and the result is allowed to be null,
    // so callers must handle a switch without one.
    return SwiftPsiImplUtil.getExpression(this);
  }

  @Override
  @NotNull
  public List<SwiftSwitchCase> getSwitchCaseList() {
    // A null from the helper becomes an IllegalStateException through index 3, so callers of this
    // getter get a list or an exception.
    @NotNull List<SwiftSwitchCase> result = SwiftPsiImplUtil.getSwitchCaseList(this);
    if (result == null) reportNull(3);
    return result;
  }

  /**
   * Indices 1 and 2 report the visitor of accept. Index 3 reports a null return of
   * getSwitchCaseList as IllegalStateException. Any other index reports parameter 'node' of <init>
   * as IllegalArgumentException.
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
        args[0] = "com/jetbrains/swift/psi/impl/SwiftSwitchStatementGenImpl";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftSwitchStatementGenImpl";
        break;
      case 3:
        args[1] = "getSwitchCaseList";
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
    String fmt = String.format(switch (n) { case 3 -> "@NotNull method %s.%s must not return null"; default -> "Argument for @NotNull parameter '%s' of %s.%s must not be null"; }, args);
    throw switch (n) {
      case 3 -> new IllegalStateException(fmt);
      default -> new IllegalArgumentException(fmt);
    };
  }
}
