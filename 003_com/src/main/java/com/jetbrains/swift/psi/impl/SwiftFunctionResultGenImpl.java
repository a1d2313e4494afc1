/*
 * PSI node for a function's result part, exposing its optional attributes and its type as
 * first-matching direct children. Swift visitors are dispatched to visitFunctionResult, and other
 * visitors get the base element behaviour. Either getter may return null, so callers must tolerate
 * an incomplete result.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFunctionResultGenImpl extends SwiftPsiElementImpl implements SwiftFunctionResult {

  public SwiftFunctionResultGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitFunctionResult(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
    else super.accept(visitor);
  }

  /**
   * The attributes written before the result type (`-> @Sendable T`), if any.
   */
  @Override
  public @Nullable SwiftAttributes getAttributes() {
    return findChildByClass(SwiftAttributes.class);
  }

  public @Nullable SwiftTypeElement getTypeElement() {
    // This returns the first SwiftTypeElement child, or null when none is present. Callers must
    // not assume a type follows the arrow.
    return findChildByClass(SwiftTypeElement.class);
  }

}
