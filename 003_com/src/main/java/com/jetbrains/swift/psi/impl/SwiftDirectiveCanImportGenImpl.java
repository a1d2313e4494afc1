/*
 * A directive condition that routes Swift visitors to visitDirectiveCanImport and exposes an
 * optional import-path child. Other visitors fall back to the base handling, and null node or
 * visitor arguments are reported as IllegalArgumentException.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDirectiveCanImport;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDirectiveCanImportGenImpl extends SwiftDirectiveConditionGenImpl implements SwiftDirectiveCanImport {
  public SwiftDirectiveCanImportGenImpl(@NotNull ASTNode node) {
    super(node);
    if (node == null) reportNull(0);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) reportNull(1);
    visitor.visitDirectiveCanImport(this);
  }

  /**
   * A Swift visitor gets this specific callback instead of the base class's
   * visitDirectiveCondition.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) reportNull(2);
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable public SwiftImportPath getImportPath() {
    // Returns null when the condition has no import-path child.
    return this.findChildByClass(SwiftImportPath.class);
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
    args[1] = "com/jetbrains/swift/psi/impl/SwiftDirectiveCanImportGenImpl";
    switch (n) {
      default:
        args[2] = "<init>";
        break;
      case 1:
      case 2:
        args[2] = "accept";
    }
    // Code 0 yields "Argument for @NotNull parameter 'node' of
    // com/jetbrains/swift/psi/impl/SwiftDirectiveCanImportGenImpl.<init> must not be null".
    String msg = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(msg);
  }
}
