/*
 * Represents the didSet clause of a Swift property observer, built on the shared modifier-clause
 * base. It routes Swift visitors to visitDidSetClause and exposes an optional identifier-pattern
 * child and an implicit-parameter child that is required to be present. Every null guard goes
 * through reportNull, which chooses the message and the exception from an index.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDidSetClause;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftImplicitParameterDidSet;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDidSetClauseGenImpl extends SwiftModifierClauseGenImpl implements SwiftDidSetClause {
  public SwiftDidSetClauseGenImpl(@NotNull ASTNode node) {
    super(node);
    // The guard follows super(node) because the superclass constructor call must come first.
    if (node == null) reportNull(0);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) reportNull(1);
    visitor.visitDidSetClause(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) reportNull(2);
    if (visitor instanceof SwiftVisitor) {
      this.accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable public SwiftIdentifierPattern getIdentifierPattern() {
    // Returns null when the clause has no identifier-pattern child.
    return this.findChildByClass(SwiftIdentifierPattern.class);
  }

  @Override
  @NotNull public SwiftImplicitParameterDidSet getImplicitParameterDidSet() {
    // A null from the lookup is treated as a broken tree: reportNull(3) throws
    // IllegalStateException naming getImplicitParameterDidSet.
    SwiftImplicitParameterDidSet parameter = this.findNotNullChildByClass(SwiftImplicitParameterDidSet.class);
    if(parameter == null) {
      reportNull(3);
    }
    return parameter;
  }

  /**
   * Index 0 is the constructor's node, indexes 1 and 2 are the visitor of the two accept
   * overloads, and index 3 is a null return from getImplicitParameterDidSet.
   */
  private static void reportNull(int index) {
    String format;
    switch(index) {
      case 3:
        format = "@NotNull method %s.%s must not return null";
        break;
      default:
        format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    }

    String[] args;
    // Indexes 0 to 2 fill three slots and throw IllegalArgumentException, while index 3 fills two
    // slots (class, then method) and throws IllegalStateException.
    switch(index) {
      case 3:
        args = new String[2];
        break;
      default:
        args = new String[3];
    }

    switch(index) {
      case 1:
      case 2:
        args[0] = "visitor";
        break;
      case 3:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftDidSetClauseGenImpl";
        break;
      default:
        args[0] = "node";
    }

    switch(index) {
      case 3:
        args[1] = "getImplicitParameterDidSet";
        break;
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftDidSetClauseGenImpl";
    }

    switch(index) {
      case 1:
      case 2:
        args[2] = "accept";
        break;
      case 3:
        break;
      default:
        args[2] = "<init>";
    }

    // Index 3 yields "@NotNull method
    // com/jetbrains/swift/psi/impl/SwiftDidSetClauseGenImpl.getImplicitParameterDidSet must not
    // return null".
    String message = String.format(format, (Object[]) args);
    switch(index) {
      case 3:
        throw new IllegalStateException(message);
      default:
        throw new IllegalArgumentException(message);
    }
  }
}
