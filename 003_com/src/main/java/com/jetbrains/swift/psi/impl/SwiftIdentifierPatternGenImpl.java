/*
 * A PSI node for a Swift identifier pattern, built on the variable implementation. Swift visitors
 * are sent to visitIdentifierPattern, while any other visitor gets the inherited handling. Its
 * variable list and escape kind are both computed by SwiftPsiImplUtil from this node.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.EscapeKind;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftVariableImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftIdentifierPatternGenImpl extends SwiftVariableImpl implements SwiftIdentifierPattern {

  public SwiftIdentifierPatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitIdentifierPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A visitor that is not a SwiftVisitor has no visitIdentifierPattern method, so it falls back
    // to the generic PSI visiting in the superclass.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftIdentifierPattern> getVariables() {
    // The result is declared non-null, so callers can iterate it without a null check.
    return SwiftPsiImplUtil.getVariables(this);
  }

  @Override
  @NotNull
  public EscapeKind getEscapeKind() {
    // The escape kind is not stored on the node; it is derived anew on each call.
    return SwiftPsiImplUtil.getEscapeKind(this);
  }
}
