/*
 * Implements a single enum case element in the syntax tree. It reports a fixed declaration kind
 * and delegates declaration ownership to its direct parent. It finds its containing type by
 * searching outward for an enum declaration, and gets its symbol from the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftEnumCaseImpl extends SwiftNamedElementImpl implements SwiftEnumCase {
  public SwiftEnumCaseImpl(final @NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftDeclarationOwner findDeclaration() {
    // The cast assumes the direct parent is a declaration owner.
    return (SwiftDeclarationOwner)getParent();
  }

  @Override
  public @Nullable SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.enumCase;
  }

  @Override
  public @Nullable SwiftTypeDeclaration getContainingClass() {
    // getContextOfType follows the context chain, not only parents, to the nearest enum
    // declaration, and yields null when there is none.
    return (SwiftTypeDeclaration)PsiTreeUtil.getContextOfType(this, SwiftEnumDeclaration.class);
  }

  @Override
  public @Nullable SwiftEnumCaseSymbol getSwiftSymbol() {
    return (SwiftEnumCaseSymbol)getResolveService().findSymbol(this);
  }
}
