/*
 * Backs a Swift subscript declaration, which has a fixed name "subscript", a fixed declaration
 * kind, and its keyword token as the name identifier, so renaming is always refused. Async and
 * throws effects are read from and added to the getter clause in the modifier block; without a
 * getter clause, reads give null and additions do nothing. The Swift symbol comes from the resolve
 * service, and the OCSymbol comes from SwiftPsiUtil.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.ocswift.OCSwiftSubscriptFakeSymbol;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftSubscriptDeclarationImpl extends SwiftDeclarationImpl
  implements SwiftSubscriptDeclaration, SwiftSymbolDeclarator<SwiftSubscriptSymbol> {
  public SwiftSubscriptDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.subscript;
  }

  @Override
  @NotNull
  public PsiElement getNameIdentifier() {
    // The non-null result depends on the SUBSCRIPT keyword token being a child of this node;
    // findNotNullChildByType fails otherwise.
    return findNotNullChildByType(SwiftParserTypes.SUBSCRIPT);
  }

  @Override
  public PsiElement setName(@NotNull @NonNls final String newName) throws IncorrectOperationException {
    // The name is the keyword itself, so any rename attempt throws.
    throw new IncorrectOperationException("Unsupported!");
  }

  @NotNull
  @Override
  public String getName() {
    return "subscript";
  }

  @Nullable
  @Override
  public SwiftSubscriptSymbol getSwiftSymbol() {
    return (SwiftSubscriptSymbol)getResolveService().findSymbol(this);
  }

  @Nullable
  @Override
  public PsiElement getFlowElement() {
    return null;
  }

  @Nullable
  @Override
  public SwiftAsyncThrowsClause getAsyncThrowsClause() {
    // Effects are only tracked on the getter clause. A subscript without one reports no
    // async/throws clause.
    SwiftGetterClause getterClause = findGetterClause();
    return getterClause != null ? getterClause.getAsyncThrowsClause() : null;
  }

  @Override
  public void addAsyncThrowClause(@NotNull SwiftAsyncThrowsClause clause) {
    // Without a getter clause, the clause is silently dropped.
    SwiftGetterClause getterClause = findGetterClause();
    if (getterClause != null) {
      getterClause.addAsyncThrowClause(clause);
    }
  }

  /**
   * Returns the first getter clause in the modifier block's clause list. The result is null when
   * there is no modifier block or no getter among its clauses.
   */
  private SwiftGetterClause findGetterClause() {
    SwiftModifierBlock modifierBlock = getModifierBlock();
    if (modifierBlock != null) {
      for (var clause : modifierBlock.getModifierClauseList()) {
        if (clause instanceof SwiftGetterClause) {
          return (SwiftGetterClause)clause;
        }
      }
    }
    return null;
  }

  @Override
  public @Nullable OCSymbol getSymbol() {
    // Looks up the OCSymbol of type OCSwiftSubscriptFakeSymbol tied to this element.
    return SwiftPsiUtil.findOCSymbol(this, OCSwiftSubscriptFakeSymbol.class);
  }

}
