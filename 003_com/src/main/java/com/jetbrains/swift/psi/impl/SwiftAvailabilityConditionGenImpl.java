/*
 * PSI node for an availability condition. It dispatches a SwiftVisitor to
 * visitAvailabilityCondition, exposes an optional argument clause, and reports whether the
 * condition is the inverted form. It decides this by reading the text of its first identifier
 * child.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftAvailabilityArgumentClause;
import com.jetbrains.swift.psi.SwiftAvailabilityCondition;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAvailabilityConditionGenImpl extends SwiftPsiElementImpl implements SwiftAvailabilityCondition {

  public SwiftAvailabilityConditionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAvailabilityCondition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Returns null when no argument clause child exists, for example while the parentheses are not
   * yet written.
   */
  @Override
  @Nullable
  public SwiftAvailabilityArgumentClause getAvailabilityArgumentClause() {
    return findChildByClass(SwiftAvailabilityArgumentClause.class);
  }

  /**
   * Returns true only when the first IDENTIFIER child's text is exactly "unavailable":
   * `#unavailable(iOS 15)` gives true, any other keyword text gives false, and a node with no
   * identifier child gives false rather than failing.
   */
  @Override
  public boolean isInverted() {
    // `#unavailable(...)`: the keyword is the first identifier child, after the `#`.
    PsiElement keyword = findChildByType(SwiftParserTypes.IDENTIFIER);
    return keyword != null && "unavailable".equals(keyword.getText());
  }
}
