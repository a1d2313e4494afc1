/*
 * PSI node for one case of a Swift switch, built directly on SwiftPsiElementImpl. It routes
 * SwiftVisitors to visitSwitchCase and requires a switch label child. The case body is exposed as
 * direct statement and #if directive children, and getStatements returns the same result as
 * getStatementList. reportNull maps the indices for the constructor node, the visitor parameters
 * and a null label to exceptions.
 */
package com.jetbrains.swift.psi.impl;

import java.util.List;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftSwitchCase;
import com.jetbrains.swift.psi.SwiftSwitchLabel;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftSwitchCaseGenImpl extends SwiftPsiElementImpl implements SwiftSwitchCase {

  public SwiftSwitchCaseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    visitor.visitSwitchCase(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(2);
    }
    // A SwiftVisitor gets the switch-case callback; other visitors take the superclass path.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftSwitchLabel getSwitchLabel() {
    // The label is the first direct SwiftSwitchLabel child; a null result is turned into an
    // IllegalStateException through index 3.
    @NotNull SwiftSwitchLabel result = findNotNullChildByClass(SwiftSwitchLabel.class);
    if (result == null) reportNull(3);
    return result;
  }

  /**
   * Indices 1 and 2 report the visitor of accept. Index 3 reports a null return of getSwitchLabel
   * as IllegalStateException. Any other index reports parameter 'node' of <init>, although the
   * constructor shown never calls this.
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
        args[0] = "com/jetbrains/swift/psi/impl/SwiftSwitchCaseGenImpl";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftSwitchCaseGenImpl";
        break;
      case 3:
        args[1] = "getSwitchLabel";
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
    // For index 3 only class and method fill the message, so the unset args[2] is ignored.
    String fmt = String.format(switch (n) { case 3 -> "@NotNull method %s.%s must not return null"; default -> "Argument for @NotNull parameter '%s' of %s.%s must not be null"; }, args);
    throw switch (n) {
      case 3 -> new IllegalStateException(fmt);
      default -> new IllegalArgumentException(fmt);
    };
  }

  @Override
  @NotNull
  public List<SwiftIfDirective> getIfDirectiveList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftIfDirective.class);
  }

  @Override
  @NotNull
  public List<SwiftStatement> getStatementList() {
    // Statements wrapped in an #if directive child are not direct children and are left out of
    // this list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftStatement.class);
  }

  /** The statements after the case label: the direct statement children. */
  @Override
  public List<SwiftStatement> getStatements() {
    return getStatementList();
  }
}
