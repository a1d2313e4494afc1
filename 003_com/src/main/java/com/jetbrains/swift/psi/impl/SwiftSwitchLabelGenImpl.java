/*
 * Abstract base for the label of a Swift switch case; subclasses supply the concrete forms. It
 * adds only visitor dispatch, sending SwiftVisitors to visitSwitchLabel and other visitors to the
 * inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftSwitchLabel;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftSwitchLabelGenImpl extends SwiftPsiElementImpl implements SwiftSwitchLabel {

  public SwiftSwitchLabelGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    visitor.visitSwitchLabel(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(2);
    }
    // The dispatch is by runtime type, so non-Swift visitors still reach the superclass handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Only parameter-null messages arise here, so the format is fixed and args[1] is always this
   * class. Indices 1 and 2 name 'visitor' of accept; anything else names 'node' of <init>.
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
    }
    args[1] = "com/jetbrains/swift/psi/impl/SwiftSwitchLabelGenImpl";
    switch (n) {
      default:
        args[2] = "<init>";
        break;
      case 1:
      case 2:
        args[2] = "accept";
        break;
    }
    String fmt = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(fmt);
  }
}
