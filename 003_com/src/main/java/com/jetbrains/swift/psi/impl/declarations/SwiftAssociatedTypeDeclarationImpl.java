/*
 * Base PSI implementation for a Swift associated type declaration, built on the named-element
 * class. It fixes the declaration kind, places the text offset on the name, replaces itself
 * through the shared statement helper, and looks up its symbol through the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftAssociatedTypeDeclarationImpl extends SwiftNamedElementImpl implements SwiftAssociatedTypeDeclaration {

  public SwiftAssociatedTypeDeclarationImpl(ASTNode astNode) {
    super(astNode);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.associatedType;
  }

  @NotNull
  @Override
  public <S extends SwiftStatement> S replaceWithStatement(@NotNull S newStatement, boolean reformat) throws IncorrectOperationException {
    final SwiftStatement statement = SwiftPsiImplUtil.replaceWithStatement(this, newStatement, reformat);
    // The helper returns a plain SwiftStatement. This unchecked cast hands it back as the caller's
    // type S, so a mismatched S would fail only where the caller uses the result.
    return (S)statement;
  }

  @Override
  public int getTextOffset() {
    final PsiElement nameIdentifier = getNameIdentifier();
    // Pointing the offset at the name puts navigation on the identifier. When there is no name, it
    // falls back to the start of the element.
    return nameIdentifier != null ? nameIdentifier.getTextOffset() : super.getTextOffset();
  }

  @Nullable
  @Override
  public SwiftAssociatedTypeSymbol getSwiftSymbol() {
    // Asks the resolve service for this element's symbol and casts it. The method may return null,
    // as its annotation allows.
    return (SwiftAssociatedTypeSymbol)getResolveService().findSymbol(this);
  }

  @Nullable
  public SwiftRequirementClause getRequirementClause() {
    // At this level the declaration reports no requirement clause.
    return null;
  }
}
