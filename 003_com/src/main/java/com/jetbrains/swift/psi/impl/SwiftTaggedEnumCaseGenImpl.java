/*
 * Wraps a tagged enum case node in the Swift PSI tree, routing visitors to visitTaggedEnumCase and
 * exposing the case's attributes and tuple type as required direct children.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftTaggedEnumCase;
import com.jetbrains.swift.psi.SwiftTupleTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftTaggedEnumCaseImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftTaggedEnumCaseGenImpl extends SwiftTaggedEnumCaseImpl implements SwiftTaggedEnumCase{

  public SwiftTaggedEnumCaseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTaggedEnumCase(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only Swift visitors reach the dedicated callback; any other visitor gets the superclass
    // handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public SwiftAttributes getAttributes() {
    // Both getters scan direct children only and return the first match of the requested class.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @NotNull
  public SwiftTupleTypeElement getTupleTypeElement() {
    return findNotNullChildByClass(SwiftTupleTypeElement.class);
  }

}
