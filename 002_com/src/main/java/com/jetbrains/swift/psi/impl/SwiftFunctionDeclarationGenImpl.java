/*
 * PSI node for a Swift function declaration. Its structural parts are read straight from direct
 * children: an attributes child that must be present, optional body, result, generic clause,
 * operator sign, where-style requirement clause and throws clause, plus every parameter clause as
 * a list. Semantic questions such as containing type, static-ness, throwing and Objective-C names
 * go to SwiftPsiImplUtil, which the initializer declaration also calls. Visiting a node sends
 * Swift visitors to visitFunctionDeclaration and every other visitor to the superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftFunctionDeclarationImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFunctionDeclarationGenImpl extends SwiftFunctionDeclarationImpl implements SwiftFunctionDeclaration {
  public SwiftFunctionDeclarationGenImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitFunctionDeclaration(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Same double dispatch as the other generated nodes: only SwiftVisitor gets the typed
    // callback.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // Unlike the other getters this one must find a child. A function node without an attributes
    // child makes the call fail instead of returning null.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    return findChildByClass(SwiftCodeBlock.class);
  }

  @Override
  @Nullable
  public SwiftFunctionResult getFunctionResult() {
    return findChildByClass(SwiftFunctionResult.class);
  }

  @Override
  @Nullable
  public SwiftGenericParameterClause getGenericParameterClause() {
    return findChildByClass(SwiftGenericParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftOperatorSign getOperatorSign() {
    return findChildByClass(SwiftOperatorSign.class);
  }

  @Override
  @NotNull
  public List<SwiftParameterClause> getParameterClauseList() {
    // Collects all direct parameter-clause children in source order. The list is empty, never
    // null, when there are none. This differs from the initializer, which exposes only the first
    // clause.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftRequirementClause getRequirementClause() {
    return findChildByClass(SwiftRequirementClause.class);
  }

  @Override
  @Nullable
  public SwiftThrowsClause getThrowsClause() {
    return findChildByClass(SwiftThrowsClause.class);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    // Resolved by the shared helper, so functions and initializers agree on which type declaration
    // encloses them.
    return SwiftPsiImplUtil.getContainingClass(this);
  }

  @Override
  public boolean isStatic() {
    // Static-ness is computed by the helper, not by a child lookup in this class.
    return SwiftPsiImplUtil.isStatic(this);
  }

  @Override
  public boolean isThrowing() {
    // Answered by the helper instead of testing getThrowsClause() here, so callers should use this
    // rather than checking the clause for null.
    return SwiftPsiImplUtil.isThrowing(this);
  }

  @Override
  @Nullable
  public String getObjcName() {
    // Both Objective-C name forms come from the same helper and may be null.
    return SwiftPsiImplUtil.getObjcName(this);
  }

  @Override
  @Nullable
  public String getShortObjcName() {
    return SwiftPsiImplUtil.getShortObjcName(this);
  }
}
