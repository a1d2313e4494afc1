/*
 * Shared base for property accessor clauses: getter, setter, willSet, didSet and implicit getter.
 * getKeyword and getFlowElement test the runtime interface of the instance in one fixed order,
 * then pull the matching keyword element or code block through that interface. The throws defaults
 * report no clause and no throwing, and subclasses can override them.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDidSetClause;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftSetterClause;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftWillSetClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftModifierClauseImpl extends SwiftPsiElementImpl implements SwiftModifierClause {
  public SwiftModifierClauseImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftThrowsClause getThrowsClause() {
    // Default for clauses that carry no throws clause. Not final, so a subclass can supply one.
    return null;
  }

  @Override
  public boolean isThrowing() {
    return false;
  }

  @Override
  @Nullable
  public PsiElement getKeyword() {
    // Each branch casts to the interface just tested. A subclass that implements none of the five
    // interfaces reaches the AssertionError, so a new clause kind must be added here and in
    // getFlowElement.
    if (this instanceof SwiftGetterClause) {
      // A getter's keyword is taken as its first identifier token child, whereas the other clauses
      // expose a dedicated implicit-parameter element.
      return findChildByType(SwiftParserTypes.IDENTIFIER);
    } else if (this instanceof SwiftSetterClause) {
      return ((SwiftSetterClause)this).getImplicitParameterSet();
    } else if (this instanceof SwiftWillSetClause) {
      return ((SwiftWillSetClause)this).getImplicitParameterWillSet();
    } else if (this instanceof SwiftDidSetClause) {
      return ((SwiftDidSetClause)this).getImplicitParameterDidSet();
    } else if (this instanceof SwiftImplicitGetterClause) {
      // An implicit getter has no keyword of its own, so this branch returns null instead of
      // throwing.
      return null;
    } else {
      throw new AssertionError("unknown modifier: " + getClass());
    }
  }

  @Override
  @Nullable
  public PsiElement getFlowElement() {
    if (this instanceof SwiftGetterClause) {
      // The flow element is the clause's code block, fetched through the same interface checks as
      // getKeyword.
      return ((SwiftGetterClause)this).getCodeBlock();
    } else if (this instanceof SwiftSetterClause) {
      return ((SwiftSetterClause)this).getCodeBlock();
    } else if (this instanceof SwiftWillSetClause) {
      return ((SwiftWillSetClause)this).getCodeBlock();
    } else if (this instanceof SwiftDidSetClause) {
      return ((SwiftDidSetClause)this).getCodeBlock();
    } else if (this instanceof SwiftImplicitGetterClause) {
      return ((SwiftImplicitGetterClause)this).getCodeBlock();
    } else {
      // Reached only when the instance implements none of the five clause interfaces.
      throw new AssertionError("unknown modifier: " + getClass());
    }
  }
}
