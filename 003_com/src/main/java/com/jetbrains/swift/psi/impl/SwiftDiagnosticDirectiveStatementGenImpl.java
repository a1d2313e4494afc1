/*
 * Represents a Swift diagnostic directive statement as a subtype of the statement node: it routes
 * Swift visitors to visitDiagnosticDirectiveStatement and exposes an optional string child. Null
 * constructor or visitor arguments are reported through reportNull, which always throws
 * IllegalArgumentException.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDiagnosticDirectiveStatement;
import com.jetbrains.swift.psi.SwiftString;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDiagnosticDirectiveStatementGenImpl extends SwiftStatementGenImpl implements SwiftDiagnosticDirectiveStatement {
  public SwiftDiagnosticDirectiveStatementGenImpl(@NotNull ASTNode node) {
    super(node);
    // The guard comes after super(node) because Java requires the superclass constructor call to
    // come first.
    if (node == null) reportNull(0);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) reportNull(1);
    visitor.visitDiagnosticDirectiveStatement(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) reportNull(2);
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftString getString() {
    // Returns null when the directive has no string child.
    return findChildByClass(SwiftString.class);
  }

  /**
   * Code 0 names the constructor's node argument, and codes 1 and 2 name the visitor of either
   * accept overload.
   */
  private static void reportNull(int n) {

    String[] stringArray = new String[3];

    switch (n) {
      default:
        stringArray[0] = "node";
        break;
      case 1:
      case 2:
        stringArray[0] = "visitor";
    }

    stringArray[1] = "com/jetbrains/swift/psi/impl/SwiftDiagnosticDirectiveStatementGenImpl";

    switch (n) {
      default:
        stringArray[2] = "<init>";
        break;
      case 1:
      case 2:
        stringArray[2] = "accept";
    }

    // Code 2 yields "Argument for @NotNull parameter 'visitor' of
    // com/jetbrains/swift/psi/impl/SwiftDiagnosticDirectiveStatementGenImpl.accept must not be
    // null".
    String string = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", (Object[]) stringArray);

    throw new IllegalArgumentException(string);
  }
}
