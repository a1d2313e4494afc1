/*
 * Closure signature node whose getters each return the first direct child of the requested PSI
 * class, or null when none exists. It sends Swift visitors to visitClosureSignature. Each part,
 * such as the capture list, parameter clause, result, async/throws clause and attributes, is
 * optional from the caller's view.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCaptureList;
import com.jetbrains.swift.psi.SwiftClosureParameterClause;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftInlinedClosureParameterClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftClosureSignatureGenImpl extends SwiftPsiElementImpl implements SwiftClosureSignature {
  public SwiftClosureSignatureGenImpl(ASTNode node) {
    super(node);
  }

  /**
   * Swift visitors get the closure-signature specific callback.
   */
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitClosureSignature(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not Swift visitors fall back to the generic element handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftCaptureList getCaptureList() {
    // findChildByClass looks only at direct children and returns the first match.
    return findChildByClass(SwiftCaptureList.class);
  }

  @Override
  @Nullable
  public SwiftClosureParameterClause getClosureParameterClause() {
    return findChildByClass(SwiftClosureParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftFunctionResult getFunctionResult() {
    return findChildByClass(SwiftFunctionResult.class);
  }

  @Override
  @Nullable
  public SwiftInlinedClosureParameterClause getInlinedClosureParameterClause() {
    return findChildByClass(SwiftInlinedClosureParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftAsyncThrowsClause getAsyncThrowsClause() {
    return findChildByClass(SwiftAsyncThrowsClause.class);
  }

  @Override
  @Nullable
  public SwiftAttributes getAttributes() {
    return findChildByClass(SwiftAttributes.class);
  }

}
