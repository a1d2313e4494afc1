/*
 * Implements the keyword, flow-element and async/throws lookups shared by accessor-style clauses.
 * The keyword is chosen by testing which clause interface the instance implements: getter, setter,
 * willSet, didSet or implicit getter. The flow element is the clause's code block. The
 * async/throws clause is found among its children and can't be added afterwards.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftDidSetClause;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftSetterClause;
import com.jetbrains.swift.psi.SwiftWillSetClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftModifierClauseImpl extends SwiftPsiElementImpl implements SwiftModifierClause {
  public SwiftModifierClauseImpl(@NotNull ASTNode node) { super(node); }


  @Override
  @Nullable
  public PsiElement getKeyword() {
    // Each branch handles one clause kind. A getter's keyword is its direct IDENTIFIER token;
    // setter, willSet and didSet use their own implicit-parameter accessor.
    if (this instanceof SwiftGetterClause) {
      return findChildByType(SwiftParserTypes.IDENTIFIER);
    }
    else if (this instanceof SwiftSetterClause) {
      return ((SwiftSetterClause)this).getImplicitParameterSet();
    }
    else if (this instanceof SwiftWillSetClause) {
      return ((SwiftWillSetClause)this).getImplicitParameterWillSet();
    }
    else if (this instanceof SwiftDidSetClause) {
      return ((SwiftDidSetClause)this).getImplicitParameterDidSet();
    }
    else if (this instanceof SwiftImplicitGetterClause) {
      // An implicit getter has no keyword in the source, so callers must handle null here.
      return null;
    }
    else {
      // Any subclass that implements none of the five clause interfaces fails at runtime, so a new
      // clause kind needs its own branch above.
      throw new AssertionError("unknown modifier: " + getClass());
    }
  }

  @Override
  @Nullable
  public PsiElement getFlowElement() {
    return getCodeBlock();
  }

  @Nullable
  @Override
  public SwiftAsyncThrowsClause getAsyncThrowsClause() {
    // Returns the first direct child of this class, or null when the clause declares neither async
    // nor throws.
    return findChildByClass(SwiftAsyncThrowsClause.class);
  }

  /**
   * Callers can't attach a clause through this method; getAsyncThrowsClause still reports only
   * what was parsed.
   */
  @Override
  public void addAsyncThrowClause(@NotNull SwiftAsyncThrowsClause clause) {
    // intentionally does nothing
  }
}
