/*
 * PSI implementation of a Swift subscript declaration. It reports the subscript kind, uses the
 * subscript keyword as its name element and gets its symbol from the resolve service. Its
 * parameter clauses form a list of at most one, it is never reported as throwing, it has no flow
 * element, and renaming it is rejected.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftSubscriptDeclarationImpl extends SwiftDeclarationImpl implements SwiftSubscriptDeclaration, SwiftSymbolDeclarator<SwiftSubscriptSymbol> {
  public SwiftSubscriptDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.subscript;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // A subscript declares no identifier, so the subscript keyword token serves as the name
    // element. The result is null if the node lacks that token.
    return findChildByType(SwiftParserTypes.SUBSCRIPT);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Renaming always throws IncorrectOperationException, because the name element is a keyword.
    throw new IncorrectOperationException("Unsupported!");
  }

  @Override
  public @Nullable SwiftSubscriptSymbol getSwiftSymbol() {
    return (SwiftSubscriptSymbol)getResolveService().findSymbol(this);
  }

	@NotNull
	@Override
	public List<SwiftParameterClause> getParameterClauseList() {
		// createMaybeSingletonList returns an empty list when getParameterClause is null and a
		// one-element list otherwise.
		return ContainerUtil.createMaybeSingletonList(getParameterClause());
	}

  @Override
  public boolean isThrowing() {
    return false;
  }

  @Override
  public @Nullable PsiElement getFlowElement() {
    return null;
  }
}
