/*
 * Abstract base for conditional-compilation directive conditions, used as the parent of the
 * boolean, call, can-import and conjunction condition nodes. Its accept methods send Swift
 * visitors to the generic visitDirectiveCondition, and other visitors go to the inherited
 * handling. Null node or visitor arguments are reported as IllegalArgumentException.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftDirectiveConditionGenImpl extends SwiftPsiElementImpl implements SwiftDirectiveCondition {
  public SwiftDirectiveConditionGenImpl(@NotNull ASTNode node) {
    super(node);
    if (node == null) reportNull(0);
  }

  /**
   * Any subclass that overrides both accept overloads bypasses this generic callback.
   */
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) reportNull(1);
    visitor.visitDirectiveCondition(this);
  }

  /**
   * The Swift check decides between the Swift-specific callback and the inherited PSI handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) reportNull(2);
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Code 0 names the constructor's node argument, and codes 1 and 2 name the visitor of either
   * accept overload.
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
    }
    args[1] = "com/jetbrains/swift/psi/impl/SwiftDirectiveConditionGenImpl";
    switch (n) {
      default:
        args[2] = "<init>";
        break;
      case 1:
      case 2:
        args[2] = "accept";
    }
    // Code 2 yields "Argument for @NotNull parameter 'visitor' of
    // com/jetbrains/swift/psi/impl/SwiftDirectiveConditionGenImpl.accept must not be null".
    String msg = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(msg);
  }
}
